/*
 * Turns the outcome of the token request into a PluginResult for the login caller. Success
 * delivers a map of token_key and token_secret, and an error delivers ERROR; with a null handler
 * both outcomes are dropped.
 */
package com.dornero.android.user.tencent;

import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.TokenRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

final class TokenCallback implements TokenRequest.Callback {
	
	final TencentUserPlugin plugin;
	final PluginResultHandler handler;
	
	TokenCallback(TencentUserPlugin plugin, PluginResultHandler handler) {
		this.plugin = plugin;
		this.handler = handler;
	}

	@Override
	public void onSuccess(String tokenKey, String tokenSecret) {
		if (handler != null) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("token_key", tokenKey);
			result.put("token_secret", tokenSecret);

			PluginResult pr = new PluginResult(PluginResult.Status.OK, result);
			handler.onHandlePluginResult(pr);
		}
	}
	
	@Override
	public void onError(ServerError error) {
		if (handler != null) {
			// The ServerError is converted to its string form, so the caller receives text rather
			// than the error object.
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, error.toString());
			handler.onHandlePluginResult(pr);
		}
	}
}
