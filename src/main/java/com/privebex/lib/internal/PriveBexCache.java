/*
 * Process-wide singleton created by get(Context) from the application context. On creation it
 * restores saved values from SharedPreferences and seeds game_id from the config. put and get then
 * work on the in-memory map, and only commit writes it back. The config asset is parsed on first
 * use and kept, and getConfig, getChannelId and getPaymentConfig all read that one object.
 */
package com.privebex.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import com.privebex.lib.config.SdkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The payment SDK's shared state: values put by the API (keys, account, meta), the current
 * activity, and the one SDK config (assets/privebex/privebex_config.txt). Strings, numbers and
 * booleans are kept across starts on commit().
 */
public class PriveBexCache {
    private static PriveBexCache instance;

    private final Context appContext;
    /**
     * In-memory values; changes stay here until commit.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final SharedPreferences prefs;
    private JSONObject config;
    private Activity currentActivity;

    private PriveBexCache(Context context) {
        // The application context is used so the singleton does not keep an activity alive.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("privebex_cache", Context.MODE_PRIVATE);
        // Saved values are restored first, then game_id from the config overwrites any saved one.
        values.putAll(prefs.getAll());
        JSONObject json = getConfigJson();
        if (json.has("game_id")) {
            values.put("game_id", json.optString("game_id"));
            values.put("is_game_id_ready", true);
        }
    }

    public static synchronized PriveBexCache get(Context context) {
        // The context of the first call wins; later calls return the same instance.
        if (instance == null) instance = new PriveBexCache(context);
        return instance;
    }

    /** The cache made by get(Context); PriveBex.initialize makes it first. */
    public static PriveBexCache get() {
        // Throws instead of returning null, so early use fails at once.
        if (instance == null) throw new IllegalStateException("PriveBexCache.get(Context) first");
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void commit() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Only String, Boolean, Integer, Long and Float are saved; other values stay in memory
            // for this run.
            if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
        }
        // apply writes asynchronously; the in-memory map already holds the values.
        editor.apply();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    public void initUserAgent(Context context) {
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            // Any Throwable from WebView falls back to the JVM's http.agent, which may be null.
            agent = System.getProperty("http.agent");
        }
        // Read by RequestExecutor, which sends a User-Agent header only when this is non-null.
        put("user_agent", agent);
    }

    /** The SDK config, read once from the assets; empty when the asset is missing. */
    public synchronized JSONObject getConfigJson() {
        if (config == null) {
            try {
                InputStream in = appContext.getAssets().open(SdkConfig.CONFIG_ASSET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                in.close();
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                // A parse failure also ends here, and the empty object is cached, so the asset is
                // never read again.
                config = new JSONObject();
            }
        }
        return config;
    }

    /** A value of the SDK config as text; "" when it is not set. */
    public String getConfig(String key) {
        return getConfigJson().optString(key, "");
    }

    public String getChannelId() {
        Object channel = get("channel_id");
        // A value put at run time or restored from prefs takes precedence over the config's
        // channel_id.
        return channel != null ? channel.toString() : getConfig("channel_id");
    }

    public String getConsumerKey() {
        return (String) get("consumer_key");
    }

    public String getSdkVersion() {
        return getConfig("sdk_version");
    }

    /** The settings of one payment channel (the config's payment_config.<channel>), or null. */
    public static HashMap<String, String> getPaymentConfig(String channel) {
        // Example: payment_config {"c":{"appid":"x","n":3}} gives {appid="x", n="3"} for channel
        // "c", since optString turns numbers into text.
        JSONObject all = get().getConfigJson().optJSONObject("payment_config");
        JSONObject one = all == null ? null : all.optJSONObject(channel);
        // Null when the config has no payment_config or no entry for the channel.
        if (one == null) return null;
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> it = one.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, one.optString(k));
        }
        return map;
    }
}
