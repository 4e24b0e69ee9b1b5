package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait dialog of both redeem requests. Each run replaces the dialog reference held in
 * progressDialog.
 */
final class ShowWaitDialogRunnable implements Runnable {
	final RedeemPlugin plugin;
	final Activity activity;

	ShowWaitDialogRunnable(RedeemPlugin plugin, Activity activity) {
		this.plugin = plugin;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Stored on the plugin so the request callbacks can dismiss it.
		this.plugin.progressDialog = new ProgressDialog(this.activity);
		this.plugin.progressDialog
				.setMessage(this.plugin.resources.getString("MSG_WAIT_FOR_RESPONSE"));
		// Not cancelable, so the user cannot close it before a response arrives.
		this.plugin.progressDialog.setCancelable(false);
		this.plugin.progressDialog.show();
	}
}
