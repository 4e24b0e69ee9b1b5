package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Same wait dialog as ShowWaitDialogRunnable, used by getRedeemResult2. Each run replaces the
 * dialog reference held in progressDialog.
 */
final class ShowWaitDialogAltRunnable implements Runnable {
	final RedeemPlugin plugin;
	final Activity activity;

	ShowWaitDialogAltRunnable(RedeemPlugin plugin, Activity activity) {
		this.plugin = plugin;
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.plugin.progressDialog = new ProgressDialog(this.activity);
		this.plugin.progressDialog
				.setMessage(this.plugin.resources.getString("MSG_WAIT_FOR_RESPONSE"));
		this.plugin.progressDialog.setCancelable(false);
		this.plugin.progressDialog.show();
	}
}
