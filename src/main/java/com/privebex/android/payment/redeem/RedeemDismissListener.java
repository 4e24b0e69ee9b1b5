/*
 * Reports CANCEL when the redeem dialog closes through a path that did not set dialogDismissed
 * first. The cancel handlers and DismissDialogRunnable set the flag before dismissing and report
 * the result themselves.
 */
package com.privebex.android.payment.redeem;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;

final class RedeemDismissListener implements DialogInterface.OnDismissListener {
	final RedeemPlugin plugin;
	final PluginResultHandler handler;

	RedeemDismissListener(RedeemPlugin plugin,
			PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The flag is reset to false in createRedeemView, so each new dialog starts out able to
		// report its own dismissal.
		if (!this.plugin.dialogDismissed) {
			PluginResult presult = new PluginResult(PluginResult.Status.CANCEL);
			this.handler.onHandlePluginResult(presult);
		}
	}
}
