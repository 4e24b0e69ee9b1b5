/*
 * Handles the outcome of a Weixin auth request that precedes a share. On success it reads
 * "open_id" from the JSON string, appends it to the share URL, stores the result in params under
 * "web_url" and sends the message through the plugin. A blank URL, malformed JSON, a missing key
 * or an auth failure each produce the same ERROR, carrying the localized share-failure text.
 */
package com.dornero.android.weixin;

import android.text.TextUtils;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

final class OpenIdShareCallback implements WeixinAuthManager.AuthResultListener {
	final WeixinPlugin plugin;
	final String url;
	final HashMap params;
	final PluginResultHandler listener;

	OpenIdShareCallback(WeixinPlugin plugin, String url, HashMap params, PluginResultHandler listener) {
		this.plugin = plugin;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void onSuccess(String code) {
		try {
			JSONObject jsonObject = new JSONObject(code);
			String openId = jsonObject.getString("open_id");
			// The openid is joined with "&", so url must already carry a query string; for example
			// "/s?id=5" becomes "/s?id=5&openid=abc".
			LogUtil.debug("WeixinPlugin", "weixin_msg_url:" + this.url + "&openid=" + openId);
			if (!TextUtils.isEmpty(this.url)) {
				String shareUrl = this.url + "&openid=" + openId;
				// The caller's params map is changed in place before being sent.
				params.put("web_url", shareUrl);
				plugin.sendWeixinMessage(params,this.listener);
			} else {
				plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
			}
		} catch (Exception e) {
			plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
		}

	}

	@Override
	public void onFailure(String errmsg) {
		plugin.notifyResult(this.listener,new PluginResult(Status.ERROR, plugin.getString("weixin_share_status_failure")));
	}
}
