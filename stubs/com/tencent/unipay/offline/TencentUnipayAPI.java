/* Stand-in for the Tencent unipay offline (SMS) SDK's API (billing). No operator is here: every
   payment answers on the main thread as not paid (China Mobile HE: cancel 3; MM: 1002; Telecom
   and Unicom: 1) unless a test sets paid, when it answers as the operator's success (1, 1001
   with a trade id, 0). */
package com.tencent.unipay.offline;

import android.app.Activity;

import java.util.HashMap;

public class TencentUnipayAPI {
    /** Whether payments succeed; only a test sets it. */
    public static boolean paid;
    private final Activity activity;
    private Object callback;

    public TencentUnipayAPI(Activity activity) {
        this.activity = activity;
    }

    public void init(int mode) {
        if (callback instanceof TencentUnipayMMMobilepayCallBack) {
            final TencentUnipayMMMobilepayCallBack mm = (TencentUnipayMMMobilepayCallBack) callback;
            answer(() -> mm.onInitFinish("init ok"));
        }
    }

    public void destory() {
        callback = null;
    }

    public void setCallBack(Object callback) {
        this.callback = callback;
    }

    /**
     * These setters have empty bodies, so the game base ids and operator parameters are ignored;
     * the real SDK uses them for the operator's billing.
     */
    public void setMobileGameBase(int base) {
    }

    public void setTelecomGameBase(int base) {
    }

    public void setUnicomGameBase(int base) {
    }

    public void setTencentUnipayMobileHEParams(String appId, String company, String servicePhone) {
    }

    public void setTencentUnipayMobileMMParams(String appId, String appKey) {
    }

    private void answer(Runnable r) {
        activity.runOnUiThread(r);
    }

    public void smsMobileMMPayEntry(String cmCode, String mode, String offerId, String channelId, String gameId, String gameName,
                                    String goodsId, String goodsName, int pointId, String price) {
        final TencentUnipayMMMobilepayCallBack mm = (TencentUnipayMMMobilepayCallBack) callback;
        final HashMap<String, String> info = new HashMap<String, String>();
        info.put("Paycode", cmCode);
        info.put("TradeID", "MM" + System.currentTimeMillis());
        System.out.println("Tencent SMS (MM): " + goodsName + " " + price + (paid ? " paid" : " not paid"));
        answer(() -> mm.onBillingFinish(paid ? 1001 : 1002, paid ? info : null, paid ? "订购成功" : "用户取消"));
    }

    public void smsMobileHEPayEntry(int type, boolean useSms, boolean isRepeat, String pointId, String extra, String offerId,
                                    String channelId, String gameId, String gameName, String goodsId, String goodsName, String price) {
        final TencentUnipayHEMobilepayCallBack he = (TencentUnipayHEMobilepayCallBack) callback;
        System.out.println("Tencent SMS (CMCC): " + goodsName + " " + price + (paid ? " paid" : " not paid"));
        answer(() -> he.onResult(paid ? 1 : 3, pointId, paid ? "支付成功" : "用户取消"));
    }

    public void smsPayEntry(String offerId, String channelId, String gameId, String gameName, String goodsId, String goodsName,
                            int pointId, String price) {
        final TencentUnipayCallBack cb = (TencentUnipayCallBack) callback;
        System.out.println("Tencent SMS: " + goodsName + " " + price + (paid ? " paid" : " not paid"));
        answer(() -> cb.OnResult(paid ? 0 : 1, paid ? "支付成功" : "用户取消"));
    }
}
