package com.privebex.android.payment.frame.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.privebex.lib.plugin.PluginResult;

/**
 * The back key on the payment list closes it and ends the transaction.
 */
class PaymentListKeyListener implements DialogInterface.OnKeyListener {
    final PriveBexActivity activity;

    PaymentListKeyListener(PriveBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
        dialog.dismiss();
        activity.notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
        return true;
    }
}
