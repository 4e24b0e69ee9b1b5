/*
 * Adapts a server RequestCallback to a plugin result handler: success becomes an OK result holding
 * the response text, and failure becomes an ERROR result carrying the ServerError.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

final class PluginResultRequestCallback implements RequestCallback {
	final WeixinPlugin plugin;
	/**
	 * May be null, in which case both outcomes are dropped without notice.
	 */
	final PluginResultHandler listener;

	PluginResultRequestCallback(WeixinPlugin plugin, PluginResultHandler listener) {
		this.plugin = plugin;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object response) {
		if (this.listener != null) {
			// Success hands the response text on as the result message.
			this.listener.onHandlePluginResult(new PluginResult(Status.OK, response.toString()));
		}
	}

	@Override
	public void onFailure(ServerError error) {
		if (this.listener != null) {
			// Failure passes the ServerError object itself rather than a string.
			this.listener.onHandlePluginResult(new PluginResult(Status.ERROR, error));
		}
	}
}
