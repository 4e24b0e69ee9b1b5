/*
 * Processes a server response and grants up to three rewards per 24-hour window. The window is
 * tracked in the private SharedPreferences "dgc_sms_rewards_config" as encrypted "number" and
 * "time" strings. The server's "time" field, in seconds and converted to milliseconds, serves as
 * the clock. Each granted reward updates the counters, commits them, and sends a reward broadcast
 * through the plugin.
 */
package com.dornero.android.weixin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.s1.lib.internal.ConfigManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.util.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardCallback implements RequestCallback {
	final WeixinPlugin plugin;

	RewardCallback(WeixinPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onSuccess(Object response) {
		// Null or empty responses are ignored, with no reward and no change to the counters.
		String result = (String) response;
		// 空结果不处理
		if (result == null || "".equals(result)) {
			return;
		}
		try {
			// 打印日志
			LogUtil.info("WeixinPlugin", result);

			JSONObject responseJSON = new JSONObject(result);
			JSONObject data = responseJSON.optJSONObject("result");

			if (data != null) {
				// 时间戳
				long serverTimeMs;
				// optLong yields 0 when "time" is missing, which makes serverTimeMs 0.
				long time = data.optLong("time");
				StringCipher cipher = new StringCipher("YOUR_CIPHER_KEY");
				// 转毫秒
				serverTimeMs = time * 1000;
				SharedPreferences sharedPrefs = ConfigManager.getInstance()
						.getContext().getSharedPreferences("dgc_sms_rewards_config",
								Context.MODE_PRIVATE);
				// Missing preferences default to an encrypted "0" count and to the current server
				// time, so on the first run elapsed is 0 and a new window begins.
				int number = Integer.parseInt(cipher.decrypt(sharedPrefs.getString(
						"number", cipher.encrypt("0"))));
				// 读取时间
				long windowStart = Long
						.parseLong(cipher.decrypt(sharedPrefs.getString("time",
								cipher.encrypt(serverTimeMs + ""))));

				// Example: with the window start at 1000000 ms and a server time of 87400000 ms,
				// elapsed is 86400000, which reaches 24 hours, so the window restarts with a count
				// of 1.
				long elapsed = serverTimeMs - windowStart;
				// Editor
				SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
				// 超过24小时
				if (elapsed >= 24 * 60 * 60 * 1000) {
					// 存储时间
					sharedPrefsEditor.putString("time",
							cipher.encrypt(serverTimeMs + ""));
					// 存储次数
					sharedPrefsEditor.putString("number",
							cipher.encrypt("1"));
					sharedPrefsEditor.commit();
					// 发送奖励广播
					plugin.sendRewardsGotBroadcast(1);

					LogUtil.info("WeixinPlugin", "发送奖励:"
							+ serverTimeMs + ":" + number);
				} else {
					// 不超过24小时，当前次数未满3次
					if (number < 3 && number >= 0 && elapsed >= 0
							&& elapsed < 24 * 60 * 60 * 1000) {
						// windowStart equals serverTimeMs when no time was stored yet and the
						// default was used; writing it here persists the start of the new window.
						if (windowStart == serverTimeMs) {
							// 存储时间
							sharedPrefsEditor.putString("time",
									cipher.encrypt(serverTimeMs + ""));
						}
						//发放次数+1
						sharedPrefsEditor.putString("number",
								cipher.encrypt((number + 1) + ""));

						sharedPrefsEditor.commit();

						// 发送奖励广播
						plugin.sendRewardsGotBroadcast(1);

						LogUtil.info("WeixinPlugin", "发送奖励:"
								+ serverTimeMs + ":" + ( number+1));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Server failures are only logged, with no reward and no change to the counters.
	 */
	@Override
	public void onFailure(ServerError error) {
		// 提示服务器错误
		Log.e("WeixinPlugin", error.err_detail);
	}
}
