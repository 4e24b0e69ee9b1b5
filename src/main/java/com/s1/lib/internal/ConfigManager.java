/*
 * A lookup checks the run-time map first, so setConfig overrides a key of the SDK config, and a
 * key in neither gives null. init starts PriveBexCache on the context and sets
 * AppConfig.cachePath; getContext and getConfig both read PriveBexCache, so init comes first.
 */
package com.s1.lib.internal;

import android.content.Context;

import com.privebex.lib.internal.PriveBexCache;
import com.s1.lib.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The Skynet library's settings: values set at run time, over the one SDK config
 * (assets/privebex/privebex_config.txt) that the payment SDK reads too.
 */
public class ConfigManager {
    private static ConfigManager instance;
    /**
     * Guarded by the instance's lock through the synchronized setConfig and getConfig.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    public static synchronized ConfigManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (instance == null) instance = new ConfigManager();
        return instance;
    }

    /** Starts the library on the app's context. */
    public static void init(Context context) {
        PriveBexCache.get(context);
        AppConfig.cachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public Context getContext() {
        return PriveBexCache.get().getApplicationContext();
    }

    public synchronized void setConfig(String key, String value) {
        values.put(key, value);
    }

    /** A value set by setConfig, else the SDK config's, else null. */
    public synchronized String getConfig(String key) {
        // containsKey rather than a null check, so a key set to null stays null instead of falling
        // back to the SDK config.
        if (values.containsKey(key)) return values.get(key);
        return PriveBexCache.get().getConfigJson().has(key) ? PriveBexCache.get().getConfig(key) : null;
    }
}
