/*
 * Gives tests in this package the activity that the shared PriveBexCache currently records.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;

import com.privebex.lib.internal.PriveBexCache;

class PriveBexCacheHolder {
    static Activity currentActivity() {
        return PriveBexCache.get().getCurrentActivity();
    }
}
