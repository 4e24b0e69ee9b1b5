/*
 * Reacts to the payment list's buttons: a chosen method is counted and prepared, then its plugin
 * is started with pay_from set to payFrom().
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.lib.statistics.Count;

/**
 * The payment list's choice: the method pays the amount while the list stays up for further
 * charges (ChargeResultHandler keeps the charge centre open); closing ends the transaction.
 */
class PaymentListListener implements PaymentDialogFactory.Listener {
    final PriveBexActivity activity;

    PaymentListListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    /**
     * Tag sent both as pay_from and to the counter; a subclass can return another.
     */
    String payFrom() {
        return Count.VALUE_ONLINE_NORMAL;
    }

    @Override
    public void onMethodChosen(int methodId, float price) {
        activity.countWithMethod(methodId, payFrom());
        activity.preparePayment(methodId, price);
        // A refused payment finishes the screen; finished alone is already set by an earlier
        // charge's CREATED_ORDER.
        if (activity.isFinishing()) return;
        // Runs only after preparePayment and only while the screen is alive: the plugin is set up,
        // then pay_from joins the params before startPaymentPlugin.
        activity.plugin.onCreate(activity, null);
        activity.params.put("pay_from", payFrom());
        activity.startPaymentPlugin();
    }

    /**
     * Does nothing, because the payment list has no other-methods button.
     */
    @Override
    public void onOtherMethods() {
    }

    /** Closing ends the payment: method METHOD_CLOSE_PAYING reports CANCEL. */
    @Override
    public void onClosed() {
        activity.preparePayment(PriveBexActivity.METHOD_CLOSE_PAYING, activity.item.product.price);
    }
}
