package com.privebex.android.payment.frame.ui;

import com.privebex.lib.statistics.Count;

/**
 * The payment list's choice: the method pays the amount; closing ends the transaction.
 */
class PaymentListListener implements PaymentDialogFactory.Listener {
    final PriveBexActivity activity;

    PaymentListListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    String payFrom() {
        return Count.VALUE_ONLINE_NORMAL;
    }

    @Override
    public void onMethodChosen(int methodId, float price) {
        activity.closePaymentDialog();
        activity.closeLastPaymentDialog();
        activity.countWithMethod(methodId, payFrom());
        activity.preparePayment(methodId, price);
        if (activity.finished) return;
        activity.plugin.onCreate(activity, null);
        activity.params.put("pay_from", payFrom());
        activity.startPaymentPlugin();
    }

    @Override
    public void onOtherMethods() {
    }

    /** Closing ends the payment: method METHOD_CLOSE_PAYING reports CANCEL. */
    @Override
    public void onClosed() {
        activity.preparePayment(PriveBexActivity.METHOD_CLOSE_PAYING, activity.item.product.price);
    }
}
