/*
 * Minimal contract every plugin meets: an initialize call with the application context, plus a
 * reflective invoke default.
 */
package com.privebex.lib.plugin.interfaces;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * A plugin of the payment SDK, made and initialised by PluginBridge.
 */
public interface PluginInterface {
    void initialize(Context applicationContext);

    /** Calls the plugin's public method of that name and parameter types. */
    default Object invoke(String name, Class<?>[] types, Object[] args) {
        try {
            // Finds only public methods, inherited ones included, with exactly these parameter
            // types. Primitive parameters need int.class, not Integer.class.
            Method m = getClass().getMethod(name, types);
            return m.invoke(this, args);
        } catch (Exception e) {
            // Wraps every failure in an unchecked exception. If the called method itself threw,
            // its exception sits inside an InvocationTargetException.
            throw new RuntimeException(e);
        }
    }
}
