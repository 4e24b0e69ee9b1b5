/*
 * Chooses, once charge info has arrived, between offering the last method used again and showing
 * the full payment list.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeWrapper;
import com.privebex.lib.bean.PaymentMethod;

/**
 * Charge info for the last method used: offered again when the server still offers it, else the
 * payment list.
 */
final class LastPaymentCallback extends ChargeInfoCallback {
    final PaymentMethod method;

    LastPaymentCallback(PriveBexActivity activity, PaymentMethod method, float price) {
        super(activity, price);
        this.method = method;
    }

    @Override
    void shown() {
        // Linear search of the server's methods for the stored method's id; the first match wins
        // and is kept as the activity's chargeMethod before its dialog opens.
        for (ChargeMethod m : ChargeWrapper.chargeWrapper.result) {
            // A null stored method never matches, so it falls through to the list.
            if (method != null && m.identifier == method.id) {
                activity.chargeMethod = m;
                activity.showLastPaymentDialog(m, price);
                return;
            }
        }
        // Reached when nothing matched, including when the server's list is empty.
        activity.displayPaymentList(price);
    }
}
