/*
 * Does nothing once payCanceled is set; otherwise it calls onPayCallback, as a real pay answer
 * would, and reports a timeout error to the stored result handler.
 */
package com.dornero.android.tencent.midas;

/**
 * Back from the pay screen with no answer in time: the payment ends with an error.
 */
final class PayTimeoutRunnable implements Runnable {
    final MidasPay plugin;

    PayTimeoutRunnable(MidasPay plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.payCanceled) return;
        plugin.onPayCallback();
        plugin.finishWithError(plugin.resultHandler, "pay timeout");
    }
}
