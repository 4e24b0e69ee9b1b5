/*
 * Receives the balance fetched after a charge and, on the main thread, closes the wait dialog and
 * shows the new balance; a failure only closes the dialog and leaves the shown balance as it was.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;

/**
 * The balance after a charge: shown in the payment list.
 */
final class BalanceQueryCallback implements RequestCallback {
    final ChargeResultHandler handler;

    BalanceQueryCallback(ChargeResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(final Object balance) {
        // The activity is reached through the handler's outer object, so both outcomes act on the
        // same screen that asked.
        final PriveBexActivity activity = handler.outer.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLoadingDialog();
                // The balance arrives as an object whose text is parsed and shown with two
                // decimals: "12.5" becomes "12.50"; text that parseFloat cannot read throws
                // NumberFormatException.
                PaymentDialogFactory.updateBalance(String.format("%.2f", Float.parseFloat(balance.toString())));
            }
        });
    }

    @Override
    public void onFail(ServerError error) {
        final PriveBexActivity activity = handler.outer.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.closeLoadingDialog();
            }
        });
    }
}
