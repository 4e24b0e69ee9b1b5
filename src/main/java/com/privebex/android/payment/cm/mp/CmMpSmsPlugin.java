/*
 * Overrides only the two listener factories. The whole flow of CmSmsPlugin runs unchanged, but its
 * pay and success dialogs answer through the Mp listener and callback classes.
 */
package com.privebex.android.payment.cm.mp;

import com.google.gson.JsonObject;
import com.privebex.lib.ui.PayConfirmationDialog;

/**
 * China Mobile SMS payment, the variant used while the server switch is off; it pays as
 * CmSmsPlugin does.
 */
class CmMpSmsPlugin extends CmSmsPlugin {
    @Override
    PayConfirmationDialog.DialogListener payListener(Float price) {
        return new MpSmsPayDialogListener(this, new MpSmsPayStartCallback(this, price));
    }

    @Override
    PayConfirmationDialog.DialogListener successListener(JsonObject result) {
        return new MpSmsSuccessDialogListener(this, result);
    }
}
