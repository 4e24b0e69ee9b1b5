/*
 * Treats dismissing the "have you paid?" dialog without an answer the same as saying no: the
 * transaction is cancelled.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

final class PaidNotifyCancelListener implements DialogInterface.OnCancelListener {
    final PriveBexActivity activity;

    PaidNotifyCancelListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
    }
}
