/*
 * isAuthorized and getExtendValue answer from stored state, while login reports later through the
 * handler, with status OK and a token map.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * The "user" plugin: the player's sign-in.
 */
public interface UserInterface {
    boolean isAuthorized();

    /** "GID" the game id, "PID" the player (user) id of the signed-in account. */
    Object getExtendValue(String key);

    void login(Activity activity, String extraInfo, PluginResultHandler handler);
}
