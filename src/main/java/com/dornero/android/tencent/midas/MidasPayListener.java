/*
 * Relays Midas's pay result to the game's handler: status 0 goes to the static finishWithSuccess,
 * and every other status goes to finishWithError with Midas's message.
 */
package com.dornero.android.tencent.midas;

import com.privebex.lib.plugin.PluginResultHandler;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

/**
 * The Midas payment's answer: 0 paid (OK), anything else an error.
 */
final class MidasPayListener implements UnipayPlugAPI.PayListener {
    final MidasPay plugin;
    final PluginResultHandler handler;

    MidasPayListener(MidasPay plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onPayResult(int resultCode, String message) {
        // onPayCallback is called before either outcome is reported, for success and failure
        // alike.
        plugin.onPayCallback();
        if (resultCode == 0) MidasPay.finishWithSuccess(handler, message);
        else plugin.finishWithError(handler, message);
    }
}
