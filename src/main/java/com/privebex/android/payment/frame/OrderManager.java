/*
 * Keeps a static account map taken from PriveBexCache and merges it into each payments/create
 * request. init must follow each sign-in, and createOrder calls it once if no account exists yet.
 * The request runs in the background, and its answer is handed back on the main thread through
 * PaymentPlugin.post.
 */
package com.privebex.android.payment.frame;

import com.privebex.android.payment.frame.bean.Payment;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ServerError;

import java.util.HashMap;

/**
 * Creates orders at the server (payments/create) for the signed-in account.
 */
public class OrderManager {
    /**
     * Null until init runs; each later init replaces it with a fresh map.
     */
    private static HashMap<String, Object> account;

    /** Takes the account of the current sign-in for the orders that follow. */
    public static void init() {
        PriveBexCache cache = PriveBexCache.get();
        account = new HashMap<String, Object>();
        account.put("game_id", cache.get("game_id"));
        account.put("user_id", cache.get("user_id"));
        account.put("access_token", cache.get("access_token"));
        account.put("channel", cache.getChannelId());
        account.put("app_key", cache.get("consumer_key"));
    }

    /**
     * The answer is a Payment (its id is the order id) or a ServerError, given on the main thread,
     * where the payment screen's dialogs are; paid says the order is already paid.
     */
    public static void createOrder(int methodId, int orderType, float price, HashMap<String, Object> params,
                                   boolean paid, final RequestCallback callback) {
        // Covers a createOrder that comes before any onUserLogin, using whatever the cache holds
        // at that moment.
        if (account == null) init();
        // Copying the map keeps account unchanged by the puts below.
        HashMap<String, Object> orderParams = new HashMap<String, Object>(account);
        // Caller params overwrite account keys with the same name; for example, a channel entry in
        // params replaces the cached channel id.
        orderParams.putAll(params);
        // These four are put last, so no params entry can override them.
        orderParams.put("method_id", methodId);
        orderParams.put("order_type", orderType);
        orderParams.put("price", price);
        orderParams.put("paid", paid);
        RequestExecutor.makeRequestInBackground("POST", "payments/create", orderParams, 1052929, Payment.class,
                callback == null ? null : new RequestCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        // Posting moves the answer from the background thread to the main looper.
                        PaymentPlugin.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    }

                    @Override
                    public void onFail(final ServerError error) {
                        PaymentPlugin.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(error);
                            }
                        });
                    }
                });
    }
}
