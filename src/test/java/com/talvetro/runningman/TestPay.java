/*
 * Fake payment plugin: pay stores the params it was given and replies at once, through the
 * handler, with the status held in answer and a small JSON message.
 */
package com.talvetro.runningman;

import android.content.Context;

import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;

import java.util.HashMap;

/** A payment plugin of the tests, registered as the game registers Midas: answers what answer says. */
public class TestPay extends DynamicPaymentPlugin {
    /**
     * Static and shared by every test; a test that changes it must set it back, or later payments
     * get the changed answer.
     */
    public static PluginResult.Status answer = PluginResult.Status.OK;
    public static HashMap<String, Object> lastParams;

    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
        // Kept so a test can inspect what the game sent; each call overwrites the last one.
        lastParams = params;
        JsonObject msg = new JsonObject();
        msg.addProperty("paid_by", "test");
        handler.onHandlePluginResult(new PluginResult(answer, msg));
    }
}
