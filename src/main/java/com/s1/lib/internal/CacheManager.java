/*
 * Keeps each value in the s1_cache preferences beside a key#expires entry holding its expiry time
 * in ms, and get checks that time before reading.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text kept across starts for a number of seconds; an expired value reads null.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return ConfigManager.getInstance().getContext().getSharedPreferences("s1_cache", Context.MODE_PRIVATE);
    }

    public void put(String key, String value, int seconds) {
        // seconds * 1000L multiplies in long, so large counts don't overflow int; 60 seconds
        // stored at time T expire at T+60000.
        prefs().edit().putString(key, value).putLong(key + "#expires", System.currentTimeMillis() + seconds * 1000L).commit();
    }

    public String get(String key) {
        SharedPreferences prefs = prefs();
        // A key never put has expiry 0 and so reads null; expired values stay in the file.
        if (prefs.getLong(key + "#expires", 0) < System.currentTimeMillis()) return null;
        return prefs.getString(key, null);
    }
}
