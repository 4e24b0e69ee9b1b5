/*
 * Callback for a plugin's answer; with its single method it takes a lambda or a method reference.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}
