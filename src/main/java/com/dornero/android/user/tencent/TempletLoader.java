/*
 * Finds a share templet by its tag, first in the cached templet configuration and otherwise
 * through a GET to SnsShare/tpl_config. resolveTemplet then personalizes it: channel, device and,
 * for an authorized user, game and player ids are appended to the link by buildLink, and the
 * player id is put into the text. Results reach the listener as OK with the Templet, or as ERROR
 * with a message.
 */
package com.dornero.android.user.tencent;

import android.content.Context;
import android.text.TextUtils;

import com.s1.json.core.JsonConverter;
import com.s1.lib.internal.AppEnvironment;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.utils.LogUtil;
import com.dornero.android.user.tencent.bean.QQTemplet;
import com.dornero.android.user.tencent.bean.QQTemplet.Templet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TempletLoader {

	private static final String TEMPLET_CONFIG_KEY = "SnsShare/tpl_config";	
	
	private static void fetchTempletConfig(RequestCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
		params.put("channel_id", AppEnvironment.getInstance().getChannelId());
		params.put("from", "QQ");
		
		String address = "SnsShare/tpl_config";

		RequestExecutor.request("GET", address, params, 257, QQTemplet.class,
				callback);
	}

	public static void loadTemplet(String identifier, PluginResultHandler listener) {
		String rawData = CacheManager.getInstance().get(TEMPLET_CONFIG_KEY);
		
		// With a null listener nothing further happens and no request is sent.
		if (listener != null) {
			// 如果有模板配置缓存
			if (!TextUtils.isEmpty(rawData)) {
				// A parse failure is printed and ignored, so a bad cache entry falls through to
				// the server request below, just like a cache miss or a missing tag.
				try {
					JsonConverter g = new JsonConverter();
					QQTemplet tpl = g.fromJson(rawData, QQTemplet.class);

					QQTemplet.Templet t = findTempletByTag(tpl.result, identifier);
					if (t != null) {
						t = resolveTemplet(t);
						listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, t));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 缓存不可用或缺少该模板时从服务器获取模板配置
			TempletFetchCallback callback = new TempletFetchCallback(
					listener, identifier);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
			params.put("channel_id", AppEnvironment.getInstance().getChannelId());
			params.put("from", "QQ");
			
			String address = "SnsShare/tpl_config";

			RequestExecutor.request("GET", address, params, 257, QQTemplet.class,
					callback);
		}
	}

	static Templet findTempletByTag(List<Templet> templets, String identifier) {
		if (templets != null) {			
			for (Templet t : templets) {
				// Tags match case-insensitively and the first match wins; a null list or no match
				// yields null.
				if (t.unique_tag.equalsIgnoreCase(identifier)) {
					return t;
				}
			}
		}
		return null;
	}
	
	static Templet resolveTemplet(Templet t) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		UserInterface user = (UserInterface) PluginManager.getInstance((Context) null).getPlugin(
				"user");
		String gameId = "";
		String playerId = "";
		// The ids stay empty strings unless the user plugin reports authorization, so anonymous
		// links carry playerId= and gameId= with no value.
		if (user.isAuthorized()) {
			gameId = String.valueOf(user.getExtendValue("GID"));
			playerId = String.valueOf(user.getExtendValue("PID"));
		}
		
		params.put("channelId", AppEnvironment.getInstance().getChannelId());
		params.put("nudid", AppEnvironment.getInstance().getNudid());
		params.put("playerId", playerId);
		params.put("gameId", gameId);
		params.put("sns_source", "wechat");
		t.link = buildLink(t.link, params);
		
		// Every literal #playerId# is replaced; replaceAll reads the pattern as a regex, but this
		// one contains no special characters.
		t.text = t.text.replaceAll("#playerId#", playerId);
		
		return t;
	}

	private static String buildLink(String raw, Map<String, Object> params) {
		// Picks the separator: "page" becomes "page?" and "page?a=1" becomes "page?a=1&", so
		// appended pairs always join correctly.
		raw = raw.indexOf("?") == -1 ? raw + "?" : raw + "&";
		
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				String value = String.valueOf(params.get(key));
				query.append(key).append("=").append(value).append("&");
			}
		}
		String result = raw + query.toString();
		// Drops the final separator: with {x=1}, "page?x=1&" becomes "page?x=1"; with no params it
		// removes the "?" or "&" added above. Pair order follows HashMap iteration and is
		// unspecified.
		result = result.substring(0, result.length() - 1);
		
		LogUtil.debug("QQTemplet", "link:" + result);
		return result;
	}
}
