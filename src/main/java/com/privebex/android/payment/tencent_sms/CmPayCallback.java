/*
 * Turns China Mobile game-base billing results into plugin results and statistics events. Code 1
 * builds an OK result carrying paymethod 112 and hands it straight to the plugin's handler. Code 2
 * goes through notifyPay as ERROR, and any other code goes through notifyPay as CANCEL. Each
 * branch also reports a matching Count event keyed by the plugin's itemId and methodId, and all
 * three end by logging a readable summary.
 */
package com.privebex.android.payment.tencent_sms;

import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;
import com.tencent.unipay.offline.TencentUnipayHEMobilepayCallBack;

/**
 * 腾讯短信SDK支付回调
 * 
 */
final class CmPayCallback implements TencentUnipayHEMobilepayCallBack {
    
	/**
	 * Shared plugin whose resultHandler, itemId and methodId are read when the callback fires, so
	 * they reflect the latest pay call.
	 */
	final TencentSmsPlugin plugin;
    
    CmPayCallback(TencentSmsPlugin plugin) {
        this.plugin = plugin;
    }
    
    public final void onResult(int resultCode, String billingIndex, Object obj) {
        String result;
        switch        (resultCode) {
            // 购买成功
            case 1:
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay calback success");
                JsonObject object = new JsonObject();
                object.addProperty("paymethod", "112");
                PluginResult pluginResult = new PluginResult(Status.OK, object);
                // A null handler drops the success result, but the SUCCESS count below is still
                // reported.
                if (plugin.resultHandler != null) {
                    plugin.resultHandler.onHandlePluginResult(pluginResult);
                }
                // 短代支付成功
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_SUCCESS, plugin.methodId);
                result = "购买道具：[" + billingIndex
                        + "] 成功,详细信息如下：" + obj.toString();
                break;

            // 购买失败
            case 2:
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay calback fail");
                result = "购买道具：[" + billingIndex
                        + "] 失败,详细信息如下："
                        + obj.toString();
                plugin.notifyPay("tencent_sms cmcc pay fial:" + result, Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, plugin.methodId);
                break;

            // 购买取消
            default:
                // Reached for every code other than 1 and 2, so an unknown code such as 0 or 3 is
                // reported as a cancel.
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay calback cancel");
                result = "购买道具：[" + billingIndex
                        + "] 取消,详细信息如下："
                        + obj.toString();
                plugin.notifyPay("tencent_sms cmcc pay cancel:" + result, Status.CANCEL);
                // 调用短代支付取消
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_CANCEL, plugin.methodId);
                break;
        }
        LogUtil.d("TencentSmsPlugin", "tencent cmcc pay ->>>" + result);
    }
}
