/*
 * Handles the install dialog's refusal button by dropping the install receiver and cancelling the
 * transaction.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

/**
 * The related app is not installed and will not be: the transaction is cancelled.
 */
final class InstallPluginNegativeListener implements DialogInterface.OnClickListener {
    final PriveBexActivity activity;

    InstallPluginNegativeListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same steps as InstallPluginCancelListener, in the same order; the button that was
        // pressed is not checked.
        activity.unregisterThirdPartPackageReceiver();
        activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }
}
