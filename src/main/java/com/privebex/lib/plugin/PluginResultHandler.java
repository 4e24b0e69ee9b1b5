/*
 * Callback through which a plugin hands back its PluginResult instead of returning it.
 */
package com.privebex.lib.plugin;

public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}
