/*
 * Runs on the UI thread after a redeem response and closes the wait and redeem dialogs. It sets
 * dialogDismissed first, so RedeemDismissListener reports no extra CANCEL. Either dialog may be
 * null, because a code passed in the params never creates the redeem dialog.
 */
package com.privebex.android.payment.redeem;

final class DismissDialogRunnable implements Runnable {
	final RedeemRequestCallback callback;

	DismissDialogRunnable(RedeemRequestCallback callback) {
		this.callback = callback;
	}

  @Override
  public final void run() {
	this.callback.plugin.dialogDismissed = true;
    if (this.callback.plugin.progressDialog != null)
      this.callback.plugin.progressDialog.dismiss();
    if (this.callback.plugin.redeemDialog != null)
      this.callback.plugin.redeemDialog.dismiss();
  }
}
