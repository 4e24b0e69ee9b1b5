/*
 * Turns a confirmed pay dialog into the send steps of CmMpSmsPlugin, or into a cancel result on
 * failure. It holds the price that the plugin's sendSms receives.
 */
package com.privebex.android.payment.cm.mp;

import com.google.gson.JsonObject;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginResult;

/**
 * Runs once the user confirms the pay dialog.
 */
class MpSmsPayStartCallback implements RequestCallback {

    final CmMpSmsPlugin plugin;
    /**
     * Fixed at construction from the price in startPay.
     */
    final Float price;

    MpSmsPayStartCallback(CmMpSmsPlugin plugin, Float price) {
        this.plugin = plugin;
        this.price = price;
    }

    @Override
    public void onSuccess(Object entity) {
        // These four steps run in this fixed order on the plugin's activity, server number and
        // price.
        plugin.showProgress(plugin.activity);
        plugin.registerSentReceiver(plugin.activity);
        // serverNum was stored by startPay, which already returned early if it was null.
        plugin.sendSms(plugin.serverNum, price);
        // The timeout starts after the send, so its sixty seconds count from sendTextMessage.
        plugin.startTimeout(plugin.activity);
    }

    @Override
    public void onFail(ServerError error) {
        // Any failure is reported as a user cancel with status CANCEL. With no result handler set,
        // the result is dropped.
        JsonObject resultJsonObject = new JsonObject();
        resultJsonObject.addProperty("msg", "user cancel");
        // This result goes straight to the handler rather than through the plugin's finish, so the
        // finished flag stays false and the timeout and receiver are not touched.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.CANCEL, resultJsonObject);
        if(plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(pluginResult);
        }
    }
}
