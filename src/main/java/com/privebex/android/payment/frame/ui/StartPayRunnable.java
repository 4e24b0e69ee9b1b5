/*
 * Starts the plugin's payment with the activity's params; each run makes a fresh
 * ChargeResultHandler bound to this runnable.
 */
package com.privebex.android.payment.frame.ui;

/**
 * Hands the payment params to the method's plugin; its answer goes to ChargeResultHandler.
 */
final class StartPayRunnable implements Runnable {
    final PriveBexActivity activity;

    StartPayRunnable(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.plugin.pay(activity.params, new ChargeResultHandler(this));
    }
}
