/*
 * Commits synchronously to s1_preferences, so PreferenceUtils.getString right after the save sees
 * the value.
 */
package com.s1.lib.util;

import com.s1.lib.utils.PreferenceUtils;

/**
 * Saves a value to the Skynet preferences, where PreferenceUtils.getString reads it.
 */
public class CacheUtil {
    public static void save(String key, String value) {
        PreferenceUtils.prefs().edit().putString(key, value).commit();
    }
}
