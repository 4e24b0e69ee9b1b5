/*
 * Reuses MidasPay's shared progressDialog, creating one for its activity only when none exists,
 * then shows it; HideProgressRunnable clears the same field.
 */
package com.dornero.android.tencent.midas;

/**
 * Shows Midas's loading dialog over the payment screen.
 */
final class ShowProgressRunnable implements Runnable {
    final MidasPay plugin;

    ShowProgressRunnable(MidasPay plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (plugin.progressDialog == null) plugin.progressDialog = new PayProgressDialog(plugin.activity);
        plugin.progressDialog.show();
    }
}
