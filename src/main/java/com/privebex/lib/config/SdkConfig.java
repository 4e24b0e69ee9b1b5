/*
 * Static holder for SDK config values, filled once by init(context) from the cached config JSON;
 * until then DEBUG is false, environment 1 and serverUrl empty.
 */
package com.privebex.lib.config;

import android.content.Context;

import com.privebex.lib.internal.PriveBexCache;

import org.json.JSONObject;

/**
 * Values of the SDK config (assets/privebex/privebex_config.txt) that the code reads as fields.
 */
public class SdkConfig {
    public static final String CONFIG_ASSET = "privebex/privebex_config.txt";

    public static boolean DEBUG = false;
    /** 1 production, 2 test, 3 and 4 development servers. */
    public static int environment = 1;
    public static String serverUrl = "";
    private static boolean loaded;

    /** Called from PriveBex's static initializer, before any context is known. */
    public static void preload() {
        // Clears the loaded flag, so the next init reads the config again.
        loaded = false;
    }

    public static synchronized void init(Context context) {
        // The synchronized method and the flag together mean that concurrent or repeated calls
        // load only once.
        if (loaded) return;
        JSONObject config = PriveBexCache.get(context).getConfigJson();
        DEBUG = config.optBoolean("debug", false);
        environment = config.optInt("environment", 1);
        serverUrl = config.optString("server_url", "");
        // Ensures a trailing slash so RequestExecutor can append a path: "host/api" becomes
        // "host/api/".
        if (!serverUrl.endsWith("/")) serverUrl += "/";
        loaded = true;
    }

    /** 1 when the game runs against its own servers (online, game_type "1"), else 2. */
    public static int getRunMode() {
        // Example: game_type "1" gives 1; "2", any other value or none gives 2.
        return "1".equals(PriveBexCache.get().getConfig("game_type")) ? 1 : 2;
    }
}
