/*
 * The constructor fills in the type, consumer key, channel and install id. addParam adds or
 * replaces further fields, and execute posts them all to "token" in the background. On success,
 * token_key, token_secret, user_id and game_id are copied from the JSON answer into ConfigManager
 * before the callback gets the token pair, so isAuthorized is already true when it runs. Both
 * callbacks run on the request's pool thread.
 */
package com.s1.lib.internal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * Signs in at the SDK server (path "token") and gets the account's token pair; the answer's user
 * and game ids and the tokens are kept for the signed-in account (ConfigManager).
 */
public class TokenRequest {
    public interface Callback {
        void onSuccess(String tokenKey, String tokenSecret);

        void onError(ServerError error);
    }

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private Callback callback;

    TokenRequest(Context context, int type) {
        params.put("type", type);
        params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
        params.put("channel_id", AppEnvironment.getInstance().getChannelId());
        params.put("nudid", AppEnvironment.getInstance().getNudid());
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        RequestExecutor.request("POST", "token", params, 0, String.class, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is text because execute asks for String.class; a field missing from
                // the answer makes json.get return null and getAsString throw, leaving the fields
                // before it already stored.
                JsonObject json = JsonParser.parseString(String.valueOf(result)).getAsJsonObject();
                ConfigManager config = ConfigManager.getInstance();
                for (String key : new String[]{"token_key", "token_secret", "user_id", "game_id"}) {
                    config.setConfig(key, json.get(key).getAsString());
                }
                // The pair is read back from ConfigManager, so the callback sees exactly what was
                // stored.
                if (callback != null) callback.onSuccess(config.getConfig("token_key"), config.getConfig("token_secret"));
            }

            @Override
            public void onFailure(ServerError error) {
                // Errors pass through unchanged; nothing is stored in ConfigManager.
                if (callback != null) callback.onError(error);
            }
        });
    }
}
