/*
 * Turns the QQ sign-in plugin result into qq_* values for MidasPay's pay-URL request. MidasPay is
 * told that the sign-in answered before anything else, and any failure ends the payment through
 * finishWithError.
 */
package com.dornero.android.tencent.midas;

import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.PluginResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The QQ sign-in's answer (its TencentSession): then the pay URL.
 */
final class QqTokenCallback implements com.s1.lib.plugin.PluginResultHandler {
    final MidasPay plugin;
    final int type;
    final Map<String, Object> parameters;
    final PluginResultHandler handler;

    QqTokenCallback(MidasPay plugin, int type, Map<String, Object> parameters, PluginResultHandler handler) {
        this.plugin = plugin;
        this.type = type;
        this.parameters = parameters;
        this.handler = handler;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        plugin.onLoginCallback();
        try {
            // A non-OK status is thrown so that it takes the same error path as a parse failure.
            if (result.getStatus() != PluginResult.Status.OK) throw new IllegalStateException("qq login: " + result.getStatus());
            // The data must be a Map holding a TencentSession entry whose text is JSON; otherwise
            // the cast or the parse throws.
            JSONObject session = new JSONObject(String.valueOf(((Map<?, ?>) result.getData()).get("TencentSession")));
            Map<String, Object> userInfo = new HashMap<String, Object>();
            // optString gives an empty string for a missing field, so absent session fields do not
            // stop the payment.
            userInfo.put("qq_open_id", session.optString("openid"));
            userInfo.put("qq_access_token", session.optString("access_token"));
            userInfo.put("qq_pay_token", session.optString("pay_token"));
            userInfo.put("qq_pf", session.optString("pf"));
            userInfo.put("qq_pf_key", session.optString("pfkey"));
            plugin.requestPayUrl(type, parameters, userInfo, handler);
        } catch (Exception e) {
            plugin.finishWithError(handler, e.getMessage());
        }
    }
}
