/*
 * On an OK result, shares the result's message as the text through plugin.shareWeiXin with the
 * flag true and no params. An exception or any other status sends ERROR, with the localized
 * share-failure text, to the listener.
 */
package com.dornero.android.weixin;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

final class ShareNoParamsCallback implements PluginResultHandler {
	final WeixinPlugin plugin;
	final int shareType;
	final PluginResultHandler listener;

	ShareNoParamsCallback(WeixinPlugin plugin, int shareType, PluginResultHandler listener) {
		this.plugin = plugin;
		this.shareType = shareType;
		this.listener = listener;
	}

	@Override
	public void onHandlePluginResult(PluginResult res) {
		if (res.getStatus() == Status.OK) {
			try {
				// The incoming result's message is the text to share, so the preceding step must
				// put it there.
				plugin.shareWeiXin(shareType, res.getMessage(), true,null,this.listener);
			} catch (Exception e) {
				e.printStackTrace();
				plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
			}
		} else {
			plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
		}
	}
}
