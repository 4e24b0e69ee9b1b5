package com.privebex.android.payment.redeem;

import android.view.View;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

/**
 * Cancel button for the redeem dialog. It closes the dialog, then reports CANCEL to the handler
 * given to pay(); dialogDismissed is set first, so the dismiss listener reports nothing more.
 */
final class RedeemCancelClickListener implements View.OnClickListener {
	final RedeemPlugin plugin;
	final PluginResultHandler handler;

	RedeemCancelClickListener(RedeemPlugin plugin,
			PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public final void onClick(View view) {
		this.plugin.dialogDismissed = true;
		this.plugin.redeemDialog.dismiss();
		PluginResult result = new PluginResult(
				PluginResult.Status.CANCEL);
		this.handler.onHandlePluginResult(result);
	}
}
