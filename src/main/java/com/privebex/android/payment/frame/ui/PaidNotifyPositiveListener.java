/*
 * Handles the confirm button of the "have you paid?" dialog.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

/**
 * The player says the payment is done: the transaction ends waiting for the server's notice.
 */
final class PaidNotifyPositiveListener implements DialogInterface.OnClickListener {
    final PriveBexActivity activity;

    PaidNotifyPositiveListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports WAIT even though the player says the payment is done, leaving the final outcome
        // to the server's notice.
        activity.notifyTransaction(new PluginResult(PluginResult.Status.WAIT));
    }
}
