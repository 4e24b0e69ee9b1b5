/*
 * Holds one application context for the whole process. The first getInstance call fixes it, and
 * later calls return that same object and ignore their argument.
 */
package com.privebex.lib.internal;

import android.content.Context;

/**
 * Gives plugins the application context.
 */
public class SdkHelper {
    private static SdkHelper instance;
    private final Context context;

    private SdkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkHelper getInstance(Context context) {
        if (instance == null) instance = new SdkHelper(context);
        return instance;
    }
}
