/*
 * Queries and actions of the standard plugin. showExit reports its outcome through the callback
 * rather than a return value.
 */
package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

import com.privebex.lib.plugin.PluginResultHandler;

public interface StandardInterface extends PluginInterface {
    void showExit(Activity activity, PluginResultHandler callback);

    boolean isMoreGameEnabled();

    void showMoreGames();

    boolean isSoundEnabled();

    boolean isOperaterVersion();
}
