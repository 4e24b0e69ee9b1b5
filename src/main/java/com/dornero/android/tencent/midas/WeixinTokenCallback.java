/*
 * Takes the WeChat sign-in result, reads open_id and access_token from its message JSON, and
 * passes them as wx_* values to MidasPay's pay-URL request.
 */
package com.dornero.android.tencent.midas;

import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.PluginResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The WeChat sign-in's answer (JSON with open_id and access_token): then the pay URL.
 */
final class WeixinTokenCallback implements com.s1.lib.plugin.PluginResultHandler {
    final MidasPay plugin;
    final int type;
    final Map<String, Object> parameters;
    final PluginResultHandler handler;

    WeixinTokenCallback(MidasPay plugin, int type, Map<String, Object> parameters, PluginResultHandler handler) {
        this.plugin = plugin;
        this.type = type;
        this.parameters = parameters;
        this.handler = handler;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        // The sign-in is marked as answered first, whatever the outcome, before any parsing can
        // fail.
        plugin.onLoginCallback();
        try {
            if (result.getStatus() != PluginResult.Status.OK) throw new IllegalStateException("weixin login: " + result.getMessage());
            JSONObject token = new JSONObject(result.getMessage());
            Map<String, Object> userInfo = new HashMap<String, Object>();
            // getString throws on a missing key, unlike optString on the QQ path, so both fields
            // are required here.
            userInfo.put("wx_open_id", token.getString("open_id"));
            userInfo.put("wx_access_token", token.getString("access_token"));
            plugin.requestPayUrl(type, parameters, userInfo, handler);
        } catch (Exception e) {
            // A non-OK status and a parse error both end the payment with the exception's message.
            plugin.finishWithError(handler, e.getMessage());
        }
    }
}
