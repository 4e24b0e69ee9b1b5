/*
 * Lazy singleton keyed by package name; getInstance ignores its context, and getPlugin only looks
 * up the map.
 */
package com.privebex.lib.dex;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the dex plugins that are loaded, by package name. This build loads none, so every
 * lookup answers null and PriveBexActivity uses its own assets and resources.
 */
public class DexPluginManager {
    private static DexPluginManager instance;
    private final Map<String, DexPlugin> plugins = new HashMap<String, DexPlugin>();

    public static synchronized DexPluginManager getInstance(Context context) {
        if (instance == null) instance = new DexPluginManager();
        return instance;
    }

    public DexPlugin getPlugin(String packageName) {
        // A null package name is answered with null rather than a map lookup.
        return packageName == null ? null : plugins.get(packageName);
    }
}
