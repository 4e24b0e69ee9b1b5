/*
 * Adds nothing to PaymentListKeyListener; it is a separate type for the last-payment dialog.
 */
package com.privebex.android.payment.frame.ui;

/**
 * The back key on the last-payment dialog closes it and ends the transaction.
 */
final class LastPaymentKeyListener extends PaymentListKeyListener {
    LastPaymentKeyListener(PriveBexActivity activity) {
        super(activity);
    }
}
