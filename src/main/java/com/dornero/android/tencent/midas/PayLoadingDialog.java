/*
 * An Android ProgressDialog that also keeps a reference to the PayProgressDialog that owns it, for
 * subclasses such as the cancelable dialog.
 */
package com.dornero.android.tencent.midas;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog of a Midas payment.
 */
class PayLoadingDialog extends ProgressDialog {
    final PayProgressDialog owner;

    PayLoadingDialog(PayProgressDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
