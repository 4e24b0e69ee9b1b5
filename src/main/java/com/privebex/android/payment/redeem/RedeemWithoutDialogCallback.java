/*
 * Turns a redeem request's outcome into one PluginResult for the handler, with a toast and a count
 * event on every path. onSuccess decides success from the parsed RedeemResult, while onFail picks
 * a message from the server's error code. Both read paymentId, methodId, resources and makeToast
 * from the shared RedeemPlugin.
 */
package com.privebex.android.payment.redeem;

import android.util.Log;

import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.statistics.Count;

/**
 * Callback for getRedeemResultWithoutDialog. It uses the same success test as
 * RedeemRequestCallback. It closes no dialog on success and also passes failures to the handler.
 */
class RedeemWithoutDialogCallback implements RequestCallback {
	  /**
	   * Source of the strings, the toast, the count ids and the progress dialog.
	   */
	  final RedeemPlugin plugin;
	  /**
	   * Gets exactly one result per callback call.
	   */
	  final PluginResultHandler handler;

	  RedeemWithoutDialogCallback(RedeemPlugin plugin, PluginResultHandler handler) {
	    this.plugin = plugin;
	    this.handler = handler;
	  }

	  @Override
	  public void onSuccess(Object response) {
	    // The answer may be null, for example when the body was empty.
	    RedeemResult result = (RedeemResult)response;
	    if (result != null) {
	      // Logged only when SdkConfig.DEBUG is set.
	      if (SdkConfig.DEBUG)
	        Log.i("Redeem", "rlt.promotion_type=" + result.promotion_type);
	      if (result.product != null && SdkConfig.DEBUG)
	        Log.i("Redeem", "rlt.product.identifier=" + result.product.identifier);
	    }
	    // Success needs type 2 and a non-null product identifier, which becomes the OK message.
	    // Anything else, including null, reports ERROR.
	    if (result != null && result.promotion_type == 2 && result.product != null && result.product.identifier != null) {
	      this.plugin.makeToast(this.plugin.resources.getString("TIPS_REDEEM_SUCCESS"));
	      Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_SUCCESS, this.plugin.methodId);
	      // Example: type 2 with identifier "gold" yields OK carrying "gold"; type 1 with the same
	      // product yields ERROR.
	      PluginResult successResult = new PluginResult(PluginResult.Status.OK, result.product.identifier);
	      this.handler.onHandlePluginResult(successResult);
	    } else {
	      this.plugin.makeToast(this.plugin.resources.getString("TIPS_REDEEM_FAILED"));
	      Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_FAIL, this.plugin.methodId);
	      PluginResult pr = new PluginResult(PluginResult.Status.ERROR);
	      this.handler.onHandlePluginResult(pr);
	    }
	  }

  /**
   * The chosen message is shown as a toast and then also sent to the handler as an ERROR result.
   */
  @Override
  public void onFail(ServerError error) {
    // Counted first; then any progress dialog is dismissed before the message is chosen.
    Count.onActionReportEventOne(this.plugin.paymentId, Count.REDEEM_FAIL, this.plugin.methodId);
    if (this.plugin.progressDialog != null)
      this.plugin.progressDialog.dismiss();
    String msg;
    // Known codes map to specific messages; any other code, including -1 for a connection failure,
    // gets the generic MSG_REDEEM_FAILED.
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
    PluginResult presult = new PluginResult(PluginResult.Status.ERROR,msg);
    this.handler.onHandlePluginResult(presult);
  }
}
