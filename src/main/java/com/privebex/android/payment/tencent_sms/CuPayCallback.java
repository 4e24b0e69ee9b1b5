/*
 * Maps unicom SMS payment results onto the plugin's handler and statistics. Code 0 sends OK with
 * paymethod 113, and code 2 sends a timeout ERROR with a TIMEOUT count. Every other code sends a
 * fail-or-cancel ERROR with a FAIL count.
 */
package com.privebex.android.payment.tencent_sms;

import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;
import com.tencent.unipay.offline.TencentUnipayCallBack;

final class CuPayCallback implements TencentUnipayCallBack {
    
	/**
	 * Creating runnable, used only to reach the shared plugin.
	 */
	final CuPayRunnable runnable;

    CuPayCallback(CuPayRunnable runnable) {
        this.runnable = runnable;
    }

    public final void OnResult(int resultCode, String reslutMsg) {
        LogUtil.i("TencentSmsPlugin", "resultCode:" + resultCode + "  reslutMsg:" + reslutMsg);

        // 回调成功接口
        if (resultCode == 0) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cu pay callback success");
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("paymethod", "113");
            PluginResult result = new PluginResult(Status.OK, jsonObj);
            // A null handler drops the success result, while the SUCCESS count still goes out.
            if (runnable.plugin.resultHandler != null) {
                runnable.plugin.resultHandler.onHandlePluginResult(result);
            }
            Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_SUCCESS, runnable.plugin.methodId);
            // 超时
        } else if (resultCode == 2) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cu pay callback timeout");
            runnable.plugin.notifyPay("tencent_sms cu pay callback timeout", Status.ERROR);
            Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_TIMEOUT, runnable.plugin.methodId);
            // 回调取消接口
        } else {
            // Unlike the telecom callback, this branch ignores failReported, so every fail or
            // cancel result is notified and counted.
            LogUtil.d("TencentSmsPlugin", "tencent_sms cu pay callback fail or cancel");
            // 取消
            runnable.plugin.notifyPay("tencent_sms cu pay callback fail or cancel", Status.ERROR);
            // 调用短代支付失败
            Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, runnable.plugin.methodId);
        }
    }
}
