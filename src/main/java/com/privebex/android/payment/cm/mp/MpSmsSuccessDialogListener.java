/*
 * Connects the success dialog's OK to CmMpSmsPlugin.notifySuccess, which dismisses the dialog and
 * reports OK with resultObject.
 */
package com.privebex.android.payment.cm.mp;

import com.google.gson.JsonObject;
import com.privebex.lib.ui.PayConfirmationDialog;
import com.privebex.lib.utils.LogUtil;

/**
 * Success-dialog listener. Only OK passes resultObject on. Close and go-to deliver nothing from
 * here.
 */
class MpSmsSuccessDialogListener implements PayConfirmationDialog.DialogListener {

    final CmMpSmsPlugin plugin;
    /**
     * Holds order_id and sms_code, as built by the sent receiver.
     */
    final JsonObject resultObject;

    MpSmsSuccessDialogListener(CmMpSmsPlugin plugin, JsonObject resultObject) {
        this.plugin = plugin;
        this.resultObject = resultObject;
    }

    @Override
    public void onGoToClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onOkClick(String s) {
        LogUtil.d("CMSmsPlugin", "showPaySuccessDialog ok button onClick");
        // notifySuccess goes through finish, so if the timeout already reported, this OK reports
        // nothing.
        plugin.notifySuccess(resultObject);
    }
}
