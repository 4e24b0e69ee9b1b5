/*
 * Carries a payment's type, parameters, sign-in values and handler across the pay-server request,
 * then either launches Unipay with the server's url_params string or ends the payment with an
 * error.
 */
package com.dornero.android.tencent.midas;

import com.privebex.lib.plugin.PluginResultHandler;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

import java.util.Map;

/**
 * The pay server's answer: its url_params start the Midas payment; a failure ends it.
 */
final class PayUrlCallback implements RequestCallback {
    final MidasPay plugin;
    final int type;
    final Map<String, Object> parameters;
    final Map<String, Object> userInfo;
    final PluginResultHandler handler;

    PayUrlCallback(MidasPay plugin, int type, Map<String, Object> parameters, Map<String, Object> userInfo, PluginResultHandler handler) {
        this.plugin = plugin;
        this.type = type;
        this.parameters = parameters;
        this.userInfo = userInfo;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // The result is turned into text and parsed as JSON, so non-JSON text or a missing
            // url_params key throws; for example {"url_params":"a=1"} passes "a=1" on.
            String url = new JSONObject(String.valueOf(result)).getString("url_params");
            plugin.launchUnipay(type, url, parameters, userInfo, handler);
        } catch (Exception e) {
            // Exceptions thrown inside launchUnipay also land here and are reported as a bad
            // answer, with the raw result in the message.
            plugin.finishWithError(handler, "bad pay url answer: " + result);
        }
    }

    @Override
    public void onFailure(ServerError error) {
        plugin.finishWithError(handler, error.toString());
    }
}
