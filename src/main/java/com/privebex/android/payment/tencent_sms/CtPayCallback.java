/*
 * Maps telecom SMS payment results onto the plugin's handler and statistics. Code 0 sends OK with
 * paymethod 114, and code 2 sends a timeout ERROR. Every other code sends a single fail-or-cancel
 * ERROR, guarded by the plugin's failReported flag.
 */
package com.privebex.android.payment.tencent_sms;

import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;
import com.tencent.unipay.offline.TencentUnipayCallBack;

final class CtPayCallback implements TencentUnipayCallBack {
    /**
     * Creating runnable, used only to reach the shared plugin.
     */
    final CtPayRunnable runnable;

    CtPayCallback(CtPayRunnable runnable) {
        this.runnable = runnable;
    }
    
    public final void OnResult(int resultCode, String reslutMsg) {
        LogUtil.d("TencentSmsPlugin", "resultCode:" + resultCode + ",reslutMsg:" + reslutMsg);
        // 回调成功接口
        if (resultCode == 0) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay callback success");
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("paymethod", "114");
            PluginResult result = new PluginResult(Status.OK, jsonObj);
            // A null handler drops the success result, but the SUCCESS count is still reported.
            if (runnable.plugin.resultHandler != null) {
                runnable.plugin.resultHandler.onHandlePluginResult(result);
            }
            Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_SUCCESS, runnable.plugin.methodId);
            // 超时
        } else if (resultCode == 2) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay callback timeout");
            runnable.plugin.notifyPay("tencent_sms ct pay callback timeout", Status.ERROR);
            Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_TIMEOUT, runnable.plugin.methodId);
            // 回调取消接口
        } else {
            LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel");
            // Once this branch sets failReported, later fail or cancel results on the same plugin
            // skip both the ERROR notification and the FAIL count until something clears the flag;
            // successes and timeouts are not guarded.
            if (!runnable.plugin.failReported) {
                LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay callback fail or cancel count");
                // 取消
                runnable.plugin.notifyPay("tencent_sms ct pay callback fail or cancel", Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(runnable.plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, runnable.plugin.methodId);
            }
            runnable.plugin.failReported = true;
        }
    }
}
