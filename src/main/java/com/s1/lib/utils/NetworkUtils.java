/*
 * Passes the check straight to the payment SDK's DeviceUtil.isNetworkAvailable.
 */
package com.s1.lib.utils;

import android.content.Context;

import com.privebex.lib.utils.DeviceUtil;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }
}
