/*
 * Connects the redeem dialog's events to the plugin. A submitted code of at least 8 characters
 * goes to getRedeemResult with the params and handler that pay() received. A shorter code only
 * shows a toast and leaves the dialog open for another try. Cancelling closes the dialog and
 * reports CANCEL.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.widget.Toast;

import com.privebex.android.payment.redeem.ui.RedeemCodeDialog;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

final class RedeemDialogListener implements
		RedeemCodeDialog.RedeemDialogCallback {
	final RedeemPlugin plugin;
	final HashMap<String, Object> params;
	final PluginResultHandler handler;
	final Activity activity;

	RedeemDialogListener(RedeemPlugin plugin,
			HashMap<String, Object> params,
			PluginResultHandler handler,
			Activity activity) {
		this.plugin = plugin;
		this.params = params;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public final void onCodeSubmitted(String code) {
		// Example: "ABC1234" has 7 characters, so no request is made and the handler hears nothing
		// yet. getRedeemResult repeats the same check.
		if (code.length() < 8) {
			Toast.makeText(this.activity, "兑换码长度最小为8位", Toast.LENGTH_SHORT).show();
			return;
		}
		this.plugin.getRedeemResult(this.params, code, this.handler);
	}

	@Override
	public final void onDialogCancelled() {
		// The flag must be set before dismiss(), otherwise RedeemDismissListener would send a
		// second CANCEL for the same dialog.
		this.plugin.dialogDismissed = true;
		this.plugin.redeemDialog.dismiss();
		PluginResult result = new PluginResult(
				PluginResult.Status.CANCEL);
		this.handler.onHandlePluginResult(result);
	}

	@Override
	public final void onDialogShown() {
	}
}
