/*
 * Builds and shows a non-cancelable progress dialog on the payment screen, keeping it in
 * activity.loadingDialog so other code can dismiss it.
 */
package com.privebex.android.payment.frame.ui;

import android.app.ProgressDialog;

/**
 * Shows the payment screen's wait dialog with the message.
 */
final class ShowWaitDialogRunnable implements Runnable {
    final PriveBexActivity activity;
    final String message;

    ShowWaitDialogRunnable(PriveBexActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Skipped once the screen is finished, so no dialog is shown on a closing activity.
        if (activity.finished) return;
        activity.loadingDialog = new ProgressDialog(activity);
        activity.loadingDialog.setMessage(message);
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }
}
