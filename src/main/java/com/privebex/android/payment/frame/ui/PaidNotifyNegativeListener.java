/*
 * Handles the refusal button of the "have you paid?" dialog by cancelling the transaction.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

/**
 * The player has not paid: the transaction is cancelled.
 */
final class PaidNotifyNegativeListener implements DialogInterface.OnClickListener {
    final PriveBexActivity activity;

    PaidNotifyNegativeListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button routed here cancels, because which is not checked, unlike in
        // ExitDialogListener.
        activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }
}
