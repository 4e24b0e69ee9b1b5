/*
 * A singleton that holds no state itself: the current activity comes from PriveBexCache and
 * settings from ConfigManager, and getConfigValue gives null for an unknown key.
 */
package com.s1.lib.internal;

import android.app.Activity;

import com.privebex.lib.internal.PriveBexCache;

/**
 * The Skynet library's core: the game's current activity and the settings.
 */
public class SdkCore {
    private static final SdkCore instance = new SdkCore();

    public static SdkCore getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return PriveBexCache.get().getCurrentActivity();
    }

    public String getConfigValue(String key) {
        return ConfigManager.getInstance().getConfig(key);
    }
}
