/*
 * An AlertDialog.Builder that also keeps a reference to the activity and adds no building logic of
 * its own.
 */
package com.privebex.android.payment.frame.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the "have you paid?" dialog shown when the player returns from the paying app.
 */
final class PaidNotifyDialogBuilder extends AlertDialog.Builder {
    final PriveBexActivity activity;

    PaidNotifyDialogBuilder(Context context, PriveBexActivity activity) {
        super(context);
        this.activity = activity;
    }
}
