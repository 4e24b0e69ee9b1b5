/*
 * Handles the server's answer to a redeem request sent by RedeemPlugin.getRedeemResult. onSuccess
 * posts DismissDialogRunnable to close both dialogs. It reports OK with the product identifier
 * only for a complete promotion of type 2, and ERROR otherwise; both outcomes show a toast and
 * send a Count event tagged with the plugin's paymentId and methodId. onFail closes just the wait
 * dialog, logs a failure event and shows a toast chosen by the server's error code.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.util.Log;

import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.statistics.Count;

class RedeemRequestCallback implements RequestCallback {
	  final RedeemPlugin plugin;
	  final Activity activity;
	  final PluginResultHandler handler;

	  RedeemRequestCallback(RedeemPlugin plugin, Activity activity, PluginResultHandler handler) {
	    this.plugin = plugin;
	    this.activity = activity;
	    this.handler = handler;
	  }

	  @Override
	  public void onSuccess(Object response) {
	    // This is posted rather than run now, so the handler below may be called before the
	    // dialogs close. DismissDialogRunnable sets dialogDismissed first, so the dismiss listener
	    // adds no CANCEL after this result.
	    this.activity.runOnUiThread(new DismissDialogRunnable(this));
	    RedeemResult result = (RedeemResult)response;
	    if (result != null) {
	      if (SdkConfig.DEBUG)
	        Log.i("Redeem", "rlt.promotion_type=" + result.promotion_type);
	      if (result.product != null && SdkConfig.DEBUG)
	        Log.i("Redeem", "rlt.product.identifier=" + result.product.identifier);
	    }
	    // Example: promotion_type 2 with product.identifier "gem_pack" gives OK carrying
	    // "gem_pack". A null response, a null product or identifier, or another type such as 1
	    // gives ERROR.
	    if (result != null && result.promotion_type == 2 && result.product != null && result.product.identifier != null) {
	      this.plugin.makeToast(this.plugin.resources.getString("TIPS_REDEEM_SUCCESS"));
	      Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_SUCCESS, this.plugin.methodId);
	      PluginResult successResult = new PluginResult(PluginResult.Status.OK, result.product.identifier);
	      this.handler.onHandlePluginResult(successResult);
	    } else {
	      this.plugin.makeToast(this.plugin.resources.getString("TIPS_REDEEM_FAILED"));
	      Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_FAIL, this.plugin.methodId);
	      PluginResult pr = new PluginResult(PluginResult.Status.ERROR);
	      this.handler.onHandlePluginResult(pr);
	    }
	  }

  @Override
  public void onFail(ServerError error) {
    Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_FAIL, this.plugin.methodId);
    if (this.plugin.progressDialog != null)
      this.plugin.progressDialog.dismiss();
    String msg;
    // Each known err_code selects its own string key. Any code not listed falls through to
    // MSG_REDEEM_FAILED.
    switch (error.err_code) {
    case 3001:
      msg = this.plugin.resources.getString("MSG_REDEEM_CODE_NO_EXIST");
      break;
    case 3002:
      msg = this.plugin.resources.getString("MSG_NO_GAME_FIT");
      break;
    case 3003:
      msg = this.plugin.resources.getString("MSG_REDEEM_CODE_OUT_OF_DATE");
      break;
    case 3004:
      msg = this.plugin.resources.getString("TIPS_REDEEM_SUCCESS");
      break;
    case 3007:
      msg = this.plugin.resources.getString("MSG_REDEEM_FAILED_PRICE_ERROR");
      break;
    default:
      msg = this.plugin.resources.getString("MSG_REDEEM_FAILED");
      break;
    }
    this.plugin.makeToast(msg);
  }
}
