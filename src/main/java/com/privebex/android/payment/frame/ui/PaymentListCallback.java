/*
 * Once charge info is ready, shows the payment list for the price and then, when the charge
 * wrapper carries notice text, the notice dialog at index 0.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.android.payment.frame.bean.ChargeWrapper;

/**
 * Charge info for the payment list: the list is shown, and the notice when there is one.
 */
final class PaymentListCallback extends ChargeInfoCallback {
    PaymentListCallback(PriveBexActivity activity, float price) {
        super(activity, price);
    }

    @Override
    void shown() {
        activity.displayPaymentList(price);
        if (ChargeWrapper.chargeWrapper.noticeContent != null) activity.showNoticeDialog(0);
    }
}
