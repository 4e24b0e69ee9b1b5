/*
 * Receives the Payment library's result and routes it by code: 200 shows the plugin's success
 * dialog, whose buttons deliver the OK result later, 202 reports CANCEL, and any other code
 * reports ERROR. Each branch also records a statistics event.
 */
package com.privebex.android.payment.cm.read;

import android.app.Activity;

import com.imread.pay.PaymentListener;
import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;

final class PaymentResultListener
  implements PaymentListener
{
  final SmsCmReadPlugin plugin;
  final Activity activity;

  PaymentResultListener(SmsCmReadPlugin plugin, Activity activity)
  {
    this.plugin = plugin;
    this.activity = activity;
  }

  public final void onCompleted(int resultCode, String resultString)
  {
    // Details sent with ERROR and, through the success dialog, with OK; "sms_statue" is always -1
    // here, and CANCEL carries none of it.
    JsonObject info = new JsonObject();
    info.addProperty("cpparam", this.plugin.cpParam);
    info.addProperty("order_id", this.plugin.orderId);
    info.addProperty("sms_statue", -1);
    LogUtil.d("SmsCmRead", "cmread pay response resultCode:" + resultCode + ",cpparam:" + this.plugin.cpParam + ",order_id:" + this.plugin.orderId);
    if (resultCode == 200) {
      LogUtil.d("SmsCmRead", "cmread pay result ok");
      this.plugin.showPaySuccessDialog(this.activity, info);
      Count.onActionReportEventOne(this.plugin.paymentId, Count.CM_READ_PAY_SUCCESS, this.plugin.methodId);
    } else if (resultCode == 202) {
      this.plugin.notifyPayFailed(null, PluginResult.Status.CANCEL);
      Count.onActionReportEventOne(this.plugin.paymentId, Count.CM_READ_PAY_CANCEL, this.plugin.methodId);
    } else {
      this.plugin.notifyPayFailed(info, PluginResult.Status.ERROR);
      Count.onActionReportEventOne(this.plugin.paymentId, Count.CM_READ_PAY_FAIL, this.plugin.methodId);
    }
  }
}
