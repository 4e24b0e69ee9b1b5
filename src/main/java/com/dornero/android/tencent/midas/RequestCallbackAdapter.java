/*
 * Wraps another RequestCallback so that both success and failure are replayed on the UI thread of
 * MidasPay's activity.
 */
package com.dornero.android.tencent.midas;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

/**
 * Hands the pay-URL server's answer to the callback on the main thread.
 */
final class RequestCallbackAdapter implements RequestCallback {
    final MidasPay plugin;
    final RequestCallback callback;

    RequestCallbackAdapter(MidasPay plugin, RequestCallback callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object result) {
        // runOnUiThread runs the code at once when it is already on the UI thread and posts it
        // otherwise; the final parameters let the inner Runnable capture the result.
        plugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void onFailure(final ServerError error) {
        plugin.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
