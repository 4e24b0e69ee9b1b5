/*
 * A singleton with no fields of its own: context, consumer key and channel come through
 * PriveBexCache.get(), settings come from ConfigManager, and the install id comes from its own
 * s1_device preferences. ConfigManager.init is the call that first hands PriveBexCache the app's
 * context.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.privebex.lib.internal.PriveBexCache;

import java.util.UUID;

/**
 * What the Skynet library knows of the app: context, keys, channel, device id, settings.
 */
public class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();

    public static AppEnvironment getInstance() {
        return instance;
    }

    public Context getContext() {
        return ConfigManager.getInstance().getContext();
    }

    public String getConsumeKey() {
        return PriveBexCache.get().getConsumerKey();
    }

    public String getChannelId() {
        return PriveBexCache.get().getChannelId();
    }

    /** An id of this install, made once and kept. */
    public synchronized String getNudid() {
        SharedPreferences prefs = getContext().getSharedPreferences("s1_device", Context.MODE_PRIVATE);
        String id = prefs.getString("nudid", null);
        // The method is synchronized, so two first calls can't make and store two different ids;
        // commit writes synchronously, so the id is on disk before it is returned.
        if (id == null) {
            // A UUID with its dashes removed is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("nudid", id).commit();
        }
        return id;
    }

    public String getConfigString(String key) {
        return ConfigManager.getInstance().getConfig(key);
    }

    /**
     * Same lookup as getConfigString, typed as Object; the value is always a String or null.
     */
    public Object getValue(String key) {
        return ConfigManager.getInstance().getConfig(key);
    }
}
