/*
 * Handles the install dialog being dismissed without a choice: it stops waiting for the install
 * and cancels the transaction.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

final class InstallPluginCancelListener implements DialogInterface.OnCancelListener {
    final PriveBexActivity activity;

    InstallPluginCancelListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The receiver goes first, so a later install no longer reaches this screen once the
        // transaction has ended.
        activity.unregisterThirdPartPackageReceiver();
        activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }
}
