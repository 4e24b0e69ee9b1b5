/*
 * Maps plugin names to class names, which are read once from an asset list, then builds plugin
 * objects lazily and caches them by name. The bridge is a process-wide singleton, and every method
 * except hasPlugin is synchronized on it. As a result, the two maps are changed only under that
 * lock. getPlugin is the only path that creates objects. initPlugins simply calls it for every
 * listed name, and addPlugin inserts ready-made objects that getPlugin then returns directly.
 */
package com.privebex.lib.plugin;

import android.content.Context;
import android.util.Log;

import com.privebex.lib.plugin.interfaces.PluginInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment SDK's plugins by name, from the asset privebex/plugin_list.txt (lines
 * "name=class"). A class with a static getInstance() is made by it, else by its no-argument
 * constructor; each plugin object (one per class, whatever its names) is initialised once with the
 * application context.
 */
public class PluginBridge {
    public static final String PLUGIN_LIST = "privebex/plugin_list.txt";
    private static final String TAG = "PluginBridge";
    private static PluginBridge instance;

    private final Context context;
    /**
     * Holds name to class name in list order. It is filled by the constructor and by addPlugin.
     */
    private final Map<String, String> classNames = new LinkedHashMap<String, String>();
    /**
     * Holds name to built plugin. The same object may appear under several names.
     */
    private final Map<String, PluginInterface> plugins = new LinkedHashMap<String, PluginInterface>();

    private PluginBridge(Context context) {
        this.context = context.getApplicationContext();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(PLUGIN_LIST), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                // Only lines with a non-empty name before the first '=' and no leading '#' count.
                // For example, " pay = a.B" gives name "pay" and class "a.B", and "x=y=z" gives
                // name "x" and class "y=z". A later line with the same name replaces the earlier
                // class.
                if (eq > 0 && !line.startsWith("#")) classNames.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            reader.close();
        } catch (Exception e) {
            // If the asset is missing or unreadable, classNames keeps only the lines read so far,
            // possibly none. With an empty list, initPlugins returns true and every lookup returns
            // null.
            Log.e(TAG, "no plugin list", e);
        }
    }

    /** The bridge; the first call needs a context, later ones may pass null. */
    public static synchronized PluginBridge getInstance(Context context) {
        // The context is read only while the bridge is first built. A null context at that point
        // throws inside the constructor.
        if (instance == null) instance = new PluginBridge(context);
        return instance;
    }

    /** Makes and initialises every listed plugin; false when one cannot be made. */
    public synchronized boolean initPlugins() {
        boolean ok = true;
        for (String name : classNames.keySet()) {
            // Keeps going after a failure, so every other listed plugin is still made. ok only
            // records that at least one failed.
            if (getPlugin(name) == null) ok = false;
        }
        return ok;
    }

    public boolean hasPlugin(String name) {
        return classNames.containsKey(name);
    }

    /** The plugin of that name, made and initialised on first use; null when it is unknown. */
    public synchronized PluginInterface getPlugin(String name) {
        PluginInterface plugin = plugins.get(name);
        String className = classNames.get(name);
        // Returns at once for a cached plugin or a name that is not listed. Unknown names never
        // reach reflection.
        if (plugin != null || className == null) return plugin;
        try {
            // Two names that list the same class share one object. An instance already made under
            // another name is reused, and initialize does not run on it again.
            for (PluginInterface made : plugins.values()) {
                if (made.getClass().getName().equals(className)) plugin = made;
            }
            if (plugin == null) {
                Class<?> cls = Class.forName(className);
                Object obj;
                try {
                    Method m = cls.getMethod("getInstance");
                    // A public static getInstance() supplies the object. If getInstance is
                    // non-static, or the class has none, the public no-argument constructor is
                    // used instead.
                    obj = Modifier.isStatic(m.getModifiers()) ? m.invoke(null) : cls.getConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    obj = cls.getConstructor().newInstance();
                }
                // A class that does not implement PluginInterface throws here. plugin stays null
                // and nothing is cached.
                plugin = (PluginInterface) obj;
                plugin.initialize(context);
            }
            // Caches the object under this name even when it was reused from another name, so
            // later lookups take the fast path.
            plugins.put(name, plugin);
        } catch (Throwable e) {
            // Any Throwable, including missing classes and linkage errors, is logged rather than
            // thrown. Because nothing is cached, the next call for the name tries again.
            Log.e(TAG, "cannot make plugin " + name + " (" + className + ")", e);
        }
        return plugin;
    }

    /** Adds a plugin made at run time (a dynamic payment plugin) under its name. */
    public synchronized void addPlugin(String name, PluginInterface plugin) {
        // Records the class name as well, so hasPlugin sees the name. getPlugin's reuse check can
        // also match this object for a listed name of the same class. An existing entry of that
        // name is replaced.
        classNames.put(name, plugin.getClass().getName());
        plugins.put(name, plugin);
    }

    /** The plugins made so far that are of the type. */
    public synchronized List<PluginInterface> getPlugins(Class<?> type) {
        List<PluginInterface> list = new ArrayList<PluginInterface>();
        for (PluginInterface p : plugins.values()) {
            // An object cached under several names appears only once, in the order its first name
            // was inserted. Listed plugins that were never requested are not included.
            if (type.isInstance(p) && !list.contains(p)) list.add(p);
        }
        return list;
    }
}
