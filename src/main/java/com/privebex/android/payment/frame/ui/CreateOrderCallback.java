/*
 * Takes the order made before paying and, on the main thread, merges its values into the
 * activity's params and starts payment; an error ends the transaction with the message received.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.plugin.PluginResult;

import java.util.Map;

/**
 * The order made before paying: its values join the payment params and the plugin pays; a
 * failure ends the transaction with the error.
 */
final class CreateOrderCallback implements PriveBexActivity.PaymentCallback {
    final PriveBexActivity activity;

    CreateOrderCallback(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Map<String, Object> data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The merge must come before pay(), so payment sees the order's values; putAll
                // overwrites any key that params already had.
                activity.params.putAll(data);
                activity.pay();
            }
        });
    }

    @Override
    public void onError(final String errorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.notifyTransaction(new PluginResult(PluginResult.Status.ERROR, errorMessage));
            }
        });
    }
}
