/*
 * Continues a Weixin share after a preceding step reports back. On OK it shares the stored text
 * and params through plugin.shareWeiXin, with the flag set to false. An exception or a non-OK
 * status becomes an ERROR carrying the localized share-failure text, sent to the original
 * listener. Unlike the other share callbacks, the text comes from construction and not from the
 * incoming result.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

final class ShareMessageCallback implements PluginResultHandler {
	final WeixinPlugin plugin;
	final int shareType;
	final String text;
	final Map params;
	final PluginResultHandler listener;

	ShareMessageCallback(WeixinPlugin plugin, int shareType, String text, Map params, PluginResultHandler listener) {
		this.plugin = plugin;
		this.shareType = shareType;
		this.text = text;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void onHandlePluginResult(PluginResult res) {
		if (res.getStatus() == Status.OK) {
			try {
				plugin.shareWeiXin(shareType, text, false, this.params, this.listener);
			} catch (Exception e) {
				e.printStackTrace();
				plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
			}
		} else {
			plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
		}
	}
}
