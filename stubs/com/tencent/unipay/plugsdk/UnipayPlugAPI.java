/* Stand-in for the Midas (Tencent unipay plug) SDK (billing). No Midas service is here: a
   payment answers "user cancelled" (2) on the main thread unless a test sets answer to 0. */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.unipay.request.UnipayGoodsRequest;

public class UnipayPlugAPI {
    /** The answer of a payment: 0 paid, else not; only a test sets it. */
    public static int answer = 2;

    public interface PayListener {
        void onPayResult(int resultCode, String message);
    }

    public UnipayPlugAPI(Context context) {
    }

    public void setEnv(String env) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void LaunchPay(UnipayGoodsRequest request, final PayListener listener) {
        System.out.println("Midas: " + request.goodsTokenUrl + (answer == 0 ? " paid" : " not paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(answer, answer == 0 ? "paid" : "user cancel");
            }
        });
    }
}
