/*
 * The handler gets a PluginResult whose data is a map holding access_token and extra_info.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

public interface TencentUserInterface {
    /** The QQ session (access_token, TencentSession, extra_info), from the cache or a new sign-in. */
    void getSnsToken(Activity activity, String extraInfo, PluginResultHandler handler);
}
