/*
 * Reuses the payment-list listener for the last-payment dialog, changing only the source tag it
 * reports and what "other methods" does.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.statistics.Count;

/**
 * The last-payment dialog: pay again with the last method, or choose from the list.
 */
final class LastPaymentListener extends PaymentListListener {
    LastPaymentListener(PriveBexActivity activity) {
        super(activity);
    }

    @Override
    String payFrom() {
        return Count.VALUE_ONLINE_FAST;
    }

    @Override
    public void onOtherMethods() {
        activity.closeLastPaymentDialog();
        // The price comes from the launching intent and is -1 when the intent has no "price"
        // extra.
        activity.showPaymentList(activity.getIntent().getFloatExtra("price", -1));
    }
}
