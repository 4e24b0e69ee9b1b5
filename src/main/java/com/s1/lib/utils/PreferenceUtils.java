/*
 * Opens s1_preferences on each call through ConfigManager's context, so ConfigManager.init must
 * have run; getString gives null for a key never saved.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.internal.ConfigManager;

/**
 * The Skynet library's preferences; CacheUtil.save writes to the same store.
 */
public class PreferenceUtils {
    public static SharedPreferences prefs() {
        return ConfigManager.getInstance().getContext().getSharedPreferences("s1_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }
}
