/*
 * Delivers a fixed PluginResult to WeixinPlugin's static resultListener when run; the listener is
 * read at run time, and nothing happens if it is null then.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;

final class GlobalResultRunnable implements Runnable {
	/* package */GlobalResultRunnable(PluginResult res) {
		resultObj = res;
	}

	final PluginResult resultObj;

	@Override
	public final void run() {
		if (WeixinPlugin.resultListener != null) {
			WeixinPlugin.resultListener.onHandlePluginResult(resultObj);
		}
	}
}
