/*
 * On an OK result, shares the result's message together with the stored params through
 * plugin.shareWeiXin, with the flag false. An exception thrown by that call, or any non-OK status,
 * reports ERROR with the localized share-failure text to the original listener.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

final class ShareParamsCallback implements PluginResultHandler {
	final WeixinPlugin plugin;
	final int shareType;
	final Map params;
	final PluginResultHandler listener;

	ShareParamsCallback(WeixinPlugin plugin, int shareType, Map params, PluginResultHandler listener) {
		this.plugin = plugin;
		this.shareType = shareType;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void onHandlePluginResult(PluginResult res) {
		if (res.getStatus() == Status.OK) {
			try {
				plugin.shareWeiXin(shareType, res.getMessage(), false,this.params,this.listener);
			} catch (Exception e) {
				e.printStackTrace();
				plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
			}
		} else {
			plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
		}
	}
}
