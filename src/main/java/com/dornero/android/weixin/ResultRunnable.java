/*
 * Holds a handler and a result so that delivery can happen wherever this Runnable is run; run
 * passes the result to the handler and does nothing when the handler is null.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class ResultRunnable implements Runnable {
	final WeixinPlugin plugin;
	final PluginResultHandler listener;
	final PluginResult result;

	ResultRunnable(WeixinPlugin plugin, PluginResultHandler listener, PluginResult result) {
		this.plugin = plugin;
		this.listener = listener;
		this.result = result;
	}

	public final void run() {
		if (listener != null) {
			listener.onHandlePluginResult(result);
		}
	}
}
