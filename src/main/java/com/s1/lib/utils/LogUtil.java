/*
 * Gated like the payment SDK's LogUtil on the same SdkConfig.DEBUG, so one flag switches debug and
 * info lines for both; warn and error always log, and a null message logs as "null".
 */
package com.s1.lib.utils;

import android.util.Log;

import com.privebex.lib.config.SdkConfig;

/**
 * The Skynet library's log: debug and info only with the SDK's debug flag, warnings and errors
 * always.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        if (SdkConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (SdkConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
