/*
 * Delegates to PluginBridge, the one registry shared with the payment plugins. getInstance passes
 * its context on so the first call can create the bridge; getPlugin then asks the bridge with
 * null.
 */
package com.s1.lib.plugin;

import android.content.Context;

import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.interfaces.PluginInterface;

/**
 * The Skynet plugins (user, user_tencent, weixin) by name. They are listed with the payment
 * plugins in privebex/plugin_list.txt, so one registry makes and initialises them all.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    /** The first call needs a context; later ones may pass null. */
    public static PluginManager getInstance(Context context) {
        PluginBridge.getInstance(context);
        return instance;
    }

    public PluginInterface getPlugin(String name) {
        // null is passed because the bridge must already exist, so getInstance with a context has
        // to have been called before.
        return PluginBridge.getInstance(null).getPlugin(name);
    }
}
