/*
 * Dismisses MidasPay's shared progress dialog, if there is one, and clears the field so the next
 * show builds a fresh dialog.
 */
package com.dornero.android.tencent.midas;

final class HideProgressRunnable implements Runnable {
    final MidasPay plugin;

    HideProgressRunnable(MidasPay plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.progressDialog != null) plugin.progressDialog.dismiss();
        plugin.progressDialog = null;
    }
}
