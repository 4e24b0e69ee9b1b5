/*
 * Sends the SDK's messages to Android's log. Debug and info messages depend on
 * SDKConfig.DEBUG_VERSION, read at each call, so they are dropped until init turns debug on.
 * String.valueOf logs a null message as the text "null".
 */
package com.calbedex.v2.utils;

import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

/**
 * The analytics SDK's log: debug and info only in the debug version, errors always.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        if (SDKConfig.DEBUG_VERSION) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (SDKConfig.DEBUG_VERSION) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
