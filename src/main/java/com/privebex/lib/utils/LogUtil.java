/*
 * Thin wrappers over android.util.Log, gated by SdkConfig.DEBUG except for errors; String.valueOf
 * passes a null message on as the text "null".
 */
package com.privebex.lib.utils;

import android.util.Log;

import com.privebex.lib.config.SdkConfig;

/**
 * The payment SDK's log: debug and info lines only with SdkConfig.DEBUG, errors always.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        if (SdkConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (SdkConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
