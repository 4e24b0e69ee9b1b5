/*
 * Opens the payment list, with balance turned on, once charge info has arrived.
 */
package com.privebex.android.payment.frame.ui;

/**
 * Charge info for a fixed price: the payment list is shown with the player's balance.
 */
final class LdbBalanceCallback extends ChargeInfoCallback {
    LdbBalanceCallback(PriveBexActivity activity, float price) {
        super(activity, price);
    }

    @Override
    void shown() {
        // Set before displayPaymentList runs, so the flag is already on when the list is built.
        activity.balanceEnabled = true;
        activity.displayPaymentList(price);
    }
}
