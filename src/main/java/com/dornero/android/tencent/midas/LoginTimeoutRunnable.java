/*
 * Reads MidasPay's loginCompleted flag and does nothing if the sign-in callback already ran;
 * otherwise it resets the pay state and reports a timeout error to the stored handler.
 */
package com.dornero.android.tencent.midas;

/**
 * Back from the sign-in app with no answer in time: the payment ends with an error.
 */
final class LoginTimeoutRunnable implements Runnable {
    final MidasPay plugin;

    LoginTimeoutRunnable(MidasPay plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.loginCompleted) return;
        plugin.resetPayState();
        plugin.finishWithError(plugin.resultHandler, "login timeout");
    }
}
