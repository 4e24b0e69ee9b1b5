/*
 * A PayLoadingDialog whose back key closes the dialog before telling the listener, so the cancel
 * handler runs with the dialog already gone.
 */
package com.dornero.android.tencent.midas;

import android.content.Context;

/**
 * The loading dialog whose back key tells the listener the player cancelled.
 */
final class CancelablePayLoadingDialog extends PayLoadingDialog {
    final PayProgressDialog.CancelListener listener;

    CancelablePayLoadingDialog(PayProgressDialog owner, Context context, PayProgressDialog.CancelListener listener) {
        super(owner, context);
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        // With a null listener, back only closes the dialog.
        if (listener != null) listener.onCancel();
    }
}
