/*
 * Handles the buttons of the charge centre's exit dialog, cancelling the transaction on OK.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

/**
 * The exit dialog of the charge centre: OK leaves it (the transaction is cancelled).
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    final PriveBexActivity activity;

    ExitDialogListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button cancels; any other button leaves the transaction open.
        if (which == DialogInterface.BUTTON_POSITIVE) activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }
}
