/*
 * Receives the outcome of a QQ login through the Tencent IUiListener callbacks and forwards it to
 * an optional PluginResultHandler as a PluginResult. Errors become ERROR and cancellations become
 * CANCEL. On completion the response is parsed into a TencentSession held in TencentUserPlugin's
 * static field, stamped with the plugin's app id and the time it arrived, cached, and returned
 * with the access token and the caller's extra info. That static field is shared with
 * TencentUserPlugin, and each onComplete call overwrites it, with null when parsing fails.
 */
package com.dornero.android.user.tencent;

import android.util.Log;

import com.s1.json.core.JsonConverter;
import com.s1.lib.internal.ConfigManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.CacheUtil;
import com.s1.lib.utils.LogUtil;
import com.dornero.android.user.tencent.bean.TencentSession;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆结果监听
 */
final class TencentAuthListener implements IUiListener {
	final TencentUserPlugin plugin;
	final PluginResultHandler listener;
	final String extraInfo;

	/**
	 * extraInfo is passed back untouched under "extra_info", but only on a successful login.
	 */
	TencentAuthListener(TencentUserPlugin plugin, PluginResultHandler listener, String extraInfo) {
		this.plugin = plugin;
		this.listener = listener;
		this.extraInfo = extraInfo;
	}

	@Override
	public final void onError(UiError error) {
		Log.e("QQSharePlugin", "errorDetail:" + error.errorDetail
				+ "  errorMessage:" + error.errorMessage);
		if (listener != null) {
			listener.onHandlePluginResult(new PluginResult(Status.ERROR));
		}
	}

	@Override
	public final void onCancel() {
		LogUtil.debug("QQSharePlugin", "onCancel");
		if (listener != null) {
			listener.onHandlePluginResult(new PluginResult(Status.CANCEL));
		}
	}

	@Override
	public final void onComplete(Object response) {
		// 响应中含有 access_token，不写入日志
		LogUtil.debug("QQSharePlugin", "onComplete");
		try {
			JsonConverter gson = new JsonConverter();
			// String.valueOf turns the response object into its text form. Any exception while
			// parsing or while setting the fields below lands in the catch and leaves the session
			// null, including a null result from fromJson.
			TencentUserPlugin.tencentSession = gson.fromJson(String.valueOf(response),
					TencentSession.class);
			TencentUserPlugin.tencentSession.app_id = plugin.appId;
			// gotTime records the local wall-clock milliseconds at which the token arrived.
			TencentUserPlugin.tencentSession.gotTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			TencentUserPlugin.tencentSession = null;
		}

		// A null session here means parsing failed, so the caller gets ERROR instead of OK.
		if (TencentUserPlugin.tencentSession != null) {
			// 缓存腾讯会话
			CacheUtil.save("KEY_TENCENT_CACHE",
					TencentUserPlugin.tencentSession.toString());
			LogUtil.debug("QQSharePlugin", "TencentSession cached");
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("access_token", TencentUserPlugin.tencentSession.access_token);
			result.put("TencentSession", TencentUserPlugin.tencentSession.toString());
			result.put("extra_info", extraInfo);
			//QQ登陆成功，更新 腾讯重新登陆配置
			ConfigManager.getInstance().setConfig("tencentNeedLogin","false");
			if (listener != null) {
				listener.onHandlePluginResult(new PluginResult(Status.OK, result));
			}
		} else {
			if (listener != null) {
				listener.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
		}
	}
}
