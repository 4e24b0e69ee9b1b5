/*
 * Links the pay dialog of CmSmsPlugin to its start callback. OK dismisses the plugin's payDialog
 * and then calls onSuccess with null.
 */
package com.privebex.android.payment.cm.mp;

import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.ui.PayConfirmationDialog;
import com.privebex.lib.utils.LogUtil;

/**
 * Pay-dialog listener. Only OK acts. Close and go-to do nothing, so callback is never invoked for
 * them.
 */
class SmsPayDialogListener implements PayConfirmationDialog.DialogListener {

    /**
     * payDialog is read from the plugin at click time; startPay assigns it before showing the
     * dialog.
     */
    final CmSmsPlugin plugin;
    final RequestCallback callback;

    SmsPayDialogListener(CmSmsPlugin plugin, RequestCallback callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onGoToClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onOkClick(String s) {
        LogUtil.d("CMSmsPlugin", "showPayDialog ok button onClick");
        // The dialog is dismissed before callback.onSuccess starts the payment steps.
        plugin.payDialog.dismiss();
        // Passes null, which SmsPayStartCallback.onSuccess never reads.
        callback.onSuccess(null);
    }
}
