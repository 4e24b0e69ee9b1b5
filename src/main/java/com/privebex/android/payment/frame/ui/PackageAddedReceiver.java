/*
 * Waits for the related app to be installed, then closes its install dialog and unregisters
 * itself.
 */
package com.privebex.android.payment.frame.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The related app got installed: its install dialog closes and the receiver goes.
 */
final class PackageAddedReceiver extends BroadcastReceiver {
    final PriveBexActivity activity;
    final String targetPackage;

    PackageAddedReceiver(PriveBexActivity activity, String targetPackage) {
        this.activity = activity;
        this.targetPackage = targetPackage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's data carries the package name as its scheme-specific part; broadcasts for
        // other packages, or with no data, are ignored, and the receiver stays registered.
        if (intent.getData() != null && targetPackage.equals(intent.getData().getSchemeSpecificPart())) {
            activity.closeInstallPluginDialog();
            activity.unregisterThirdPartPackageReceiver();
        }
    }
}
