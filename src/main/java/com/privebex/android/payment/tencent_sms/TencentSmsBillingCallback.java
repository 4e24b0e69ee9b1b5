/*
 * Receives billing results from the SMS payment SDK and hands each one to the owning
 * TencentSmsPlugin. Each outcome becomes either a pay-success notice or an ERROR result on the
 * plugin. It is also reported to Count, tagged with the plugin's itemId and methodId. The callback
 * keeps only the plugin reference, so those plugin fields must already hold the current payment's
 * values when the SDK calls back.
 */
package com.privebex.android.payment.tencent_sms;

import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;
import com.tencent.unipay.offline.TencentUnipayMMMobilepayCallBack;

import java.util.HashMap;

final class TencentSmsBillingCallback implements TencentUnipayMMMobilepayCallBack {
    /**
     * Owning plugin: its notify methods deliver every outcome, and its itemId and methodId tag
     * every statistics event.
     */
    final TencentSmsPlugin plugin;

    TencentSmsBillingCallback(TencentSmsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only logs the init result; no state changes here, so nothing waits on this call.
     */
    public final void onInitFinish(String result) {
        LogUtil.d("TencentSmsPlugin", "mm onInitFinish:" + result);
    }

    public final void onBillingFinish(int retCode, HashMap info, String msg) {
        // result feeds only the final log line; each branch rebuilds it.
        String result = "\u8ba2\u8d2d\u7ed3\u679c\uff1a\u8ba2\u8d2d\u6210\u529f";
        String ext_trade_id;
        // Code 1001 is the branch the code logs as success; ext_trade_id comes from the info map's
        // TradeID, or is null when info is null.
        if (retCode == 1001) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay calback success");
            if (info != null) {
                String paycode = (String) info.get("Paycode");
                if (!(paycode == null || paycode.trim().length() == 0)) {
                    result = "\u8ba2\u8d2d\u7ed3\u679c\uff1a\u8ba2\u8d2d\u6210\u529f,Paycode:" + paycode;
                }
                ext_trade_id = (String) info.get("TradeID");
                // A blank TradeID is left out of the log text, but ext_trade_id keeps the raw
                // value and goes into extras as is; a null becomes a JSON null through Gson's
                // addProperty.
                if (!(ext_trade_id == null || ext_trade_id.trim().length() == 0)) {
                    result = result + ",tradeid:" + ext_trade_id;
                }
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay calback success result = " + result);
            } else {
                ext_trade_id = null;
            }
            JsonObject extras = new JsonObject();
            extras.addProperty("ext_trade_id", ext_trade_id);
            extras.addProperty("paymethod", "111");
            this.plugin.notifyPaySuccess(extras);
            Count.onActionReportEventOne(this.plugin.itemId, Count.TENCENT_SMS_PAY_SUCCESS, this.plugin.methodId);
        } else if (retCode == 1214) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay calback timeout");
            result = "\u8ba2\u8d2d\u7ed3\u679c\uff1a" + msg;
            JsonObject extras = new JsonObject();
            extras.addProperty("paymethod", "111");
            this.plugin.notifyPaySuccess(extras);
            Count.onActionReportEventOne(this.plugin.itemId, Count.TENCENT_SMS_PAY_TIMEOUT, this.plugin.methodId);
        } else {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay calback fail");
            result = "\u8ba2\u8d2d\u7ed3\u679c\uff1a" + msg;
            this.plugin.notifyPay("tencent_sms cmmm pay fail:" + result, PluginResult.Status.ERROR);
            Count.onActionReportEventOne(this.plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, this.plugin.methodId);
        }
        LogUtil.d("TencentSmsPlugin", result);
    }
}
