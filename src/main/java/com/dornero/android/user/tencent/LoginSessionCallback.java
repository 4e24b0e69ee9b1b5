/*
 * Links the SNS login step to the server token exchange. An OK result with a stored static session
 * calls loginByTencent with the caller's handler, and every other case gives the caller a bare
 * ERROR result.
 */
package com.dornero.android.user.tencent;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class LoginSessionCallback implements PluginResultHandler {
	final TencentUserPlugin plugin;
	final PluginResultHandler handler;
	
	LoginSessionCallback(TencentUserPlugin plugin, PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public void onHandlePluginResult(PluginResult result) {
		if (result.getStatus() == PluginResult.Status.OK) {
			// The session comes from the shared static field, not from the result's data, so an OK
			// result with no session still ends in ERROR.
			if (TencentUserPlugin.tencentSession != null) {
				plugin.loginByTencent(TencentUserPlugin.tencentSession, handler);
				return;
			}
		}
		if (handler != null) {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR);
			handler.onHandlePluginResult(pr);
		}
	}
}
