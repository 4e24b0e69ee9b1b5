/*
 * Base for the charge-info replies. Both outcomes move to the main thread and close the wait
 * dialog first; success then runs the subclass's shown(), and failure ends the transaction with
 * the plugin's NETWORK_ERROR text. Subclasses only choose what to show, using the stored price.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;

/**
 * Base of the charge centre's answers from the server: on the main thread, the wait dialog is
 * closed, then shown() runs; a failure ends the transaction with the network error.
 */
abstract class ChargeInfoCallback implements RequestCallback {
    final PriveBexActivity activity;
    /**
     * Passed on unchanged to whatever dialog or list shown() opens.
     */
    final float price;

    ChargeInfoCallback(PriveBexActivity activity, float price) {
        this.activity = activity;
        this.price = price;
    }

    abstract void shown();

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLoadingDialog();
                // The reply may arrive after the activity has begun finishing; shown() is skipped
                // then, so no dialog opens on a closing screen.
                if (!activity.isFinishing()) shown();
            }
        });
    }

    @Override
    public void onFail(final ServerError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLoadingDialog();
                activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR, activity.paymentPlugin.getString("NETWORK_ERROR")));
            }
        });
    }
}
