/* Stand-in for the imread (China Mobile Read) payment SDK (billing). No operator is here: a
   payment answers 202 "用户取消" (unpaid) on the main thread unless a test sets answer to 200. */
package com.imread.pay;

import android.app.Activity;

public class Payment {
    /** The resultCode a payment answers with; only a test sets it. */
    public static int answer = 202;
    private final Activity activity;
    private final PaymentListener listener;

    public Payment(Activity activity, PaymentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String orderId, int feeCode, int type, String name, String desc, String otherId) {
        System.out.println("CM Read: " + name + " fee code " + feeCode + (answer == 200 ? " paid" : " not paid"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(answer, answer == 200 ? "支付成功" : "用户取消");
            }
        });
    }
}
