/*
 * Passes installed-package checks unchanged to DeviceUtil.isPackageInstalled.
 */
package com.privebex.lib.utils;

import android.content.Context;

public class PayUtils {
    /** Whether the app with that package is installed. */
    public static boolean isInstall(Context context, String packageName) {
        return DeviceUtil.isPackageInstalled(context, packageName);
    }
}
