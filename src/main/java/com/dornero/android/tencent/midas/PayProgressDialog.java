/*
 * Wraps a platform ProgressDialog that shows a fixed loading message and cannot be cancelled by
 * the user. show() swallows any exception raised while showing, and dismiss() acts only while the
 * dialog is visible.
 */
package com.dornero.android.tencent.midas;

import android.app.ProgressDialog;
import android.content.Context;

public final class PayProgressDialog {
    public interface CancelListener {
        void onCancel();
    }

    private ProgressDialog dialog;
    

    public PayProgressDialog(Context context) {

        dialog = new PayLoadingDialog(this,context);
        dialog.setCancelable(false);
        dialog.setMessage("支付加载中...");

    }
    /**
     * Same setup as the public constructor, but the dialog type also receives a CancelListener.
     */
    private PayProgressDialog(Context context, CancelListener listener) {

        dialog = new CancelablePayLoadingDialog(this,context,listener);
        dialog.setCancelable(false);
        dialog.setMessage("支付加载中...");

    }

    private void setDialogMessage(String msg) {
        dialog.setMessage(msg);
    }

    public final void show() {
        try {
            if (dialog != null )
                dialog.show();
        } catch (Exception e) {

        }
    }
    public final void dismiss() {
        // The isShowing check makes repeated dismiss calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
