/*
 * Relays a Weixin auth outcome to the listener through plugin.notifyResult: success yields OK
 * carrying the code string, and failure yields ERROR carrying the error message.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

final class WeixinAuthCallback implements WeixinAuthManager.AuthResultListener {
	final WeixinPlugin plugin;
	final PluginResultHandler listener;
	WeixinAuthCallback(WeixinPlugin plugin, PluginResultHandler listener) {
		this.plugin = plugin;
		this.listener = listener;
	}
	@Override
	public void onSuccess(String code) {
		plugin.notifyResult(listener,new PluginResult(Status.OK, code));
	}

	@Override
	public void onFailure(String errmsg) {
		plugin.notifyResult(listener,new PluginResult(Status.ERROR, errmsg));
	}
}
