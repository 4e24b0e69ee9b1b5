/*
 * Receives the resolved templet from TempletLoader and shares it to QQ. Link, title, image URL and
 * text go into a Bundle under the share keys and are passed to the plugin's Tencent instance, with
 * a ShareUiListener for the outcome; an error result is only logged.
 */
package com.dornero.android.user.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.user.tencent.bean.QQTemplet.Templet;

final class TempletShareCallback implements PluginResultHandler {

	final TencentUserPlugin plugin;
	final Activity activity;
	
	TempletShareCallback(TencentUserPlugin plugin, Activity activity) {
		this.plugin = plugin;
		this.activity = activity;
	}

	@Override
	public void onHandlePluginResult(PluginResult result) {
		if (result.getStatus() == PluginResult.Status.OK) {
			Templet t = (Templet) result.getData();

			Bundle params = new Bundle();
			params.putString("targetUrl", t.link);
			params.putString("title", t.title);
			params.putString("imageUrl", t.img_url);
			params.putString("summary", t.text);
			// If onInitialize has not created the Tencent instance, the share is skipped without
			// any message.
			if (plugin.tencent != null) {
				plugin.tencent.shareToQQ(activity, params, new ShareUiListener(plugin));
			}
		}else {
			Log.e("QQSharePlugin", "ShareToQQByTemplet happened error:" + result.getData());
		}
	}
}
