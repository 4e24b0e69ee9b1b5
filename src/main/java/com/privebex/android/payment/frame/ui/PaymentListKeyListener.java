/*
 * Ends the payment when the back key is released on the payment list.
 */
package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;


/**
 * The back key on the payment list closes it and ends the payment (METHOD_CLOSE_PAYING reports CANCEL).
 */
class PaymentListKeyListener implements DialogInterface.OnKeyListener {
    final PriveBexActivity activity;

    PaymentListKeyListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of back is handled; returning false leaves the press and every other
        // key to their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
        // The list is dismissed before the close is reported, with the product's price as the
        // amount.
        dialog.dismiss();
        activity.preparePayment(PriveBexActivity.METHOD_CLOSE_PAYING, activity.item.product.price);
        return true;
    }
}
