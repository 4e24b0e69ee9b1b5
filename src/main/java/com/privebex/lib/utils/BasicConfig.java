/*
 * Static wrappers over one private SharedPreferences file, reached through PriveBexCache, so every
 * call needs that cache to be available. Writes use apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package com.privebex.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.lib.internal.PriveBexCache;

/**
 * Small settings kept across starts (last payment method, config times). An int that was never
 * stored reads -1, a long 0, a float 0, a string null.
 */
public class BasicConfig {
    private static SharedPreferences prefs() {
        // Looked up on every call and never held. There is no fallback if PriveBexCache.get fails.
        return PriveBexCache.get().getApplicationContext().getSharedPreferences("privebex_basic", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // -1 marks an absent value, so a stored -1 reads the same as none.
        return prefs().getInt(key, -1);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        // 0 marks an absent value, so a stored 0 cannot be told apart from none.
        return prefs().getLong(key, 0);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }
}
