/*
 * Builds the order-creation parameters for a payment and posts them to payments/create in the
 * background. The reply is parsed as Payment and handed to the callback. The same field set is
 * also built inline in WechatPayPlugin.createPreOrder.
 */
package com.privebex.android.payment.wechat;

import com.privebex.android.payment.wechat.bean.Payment;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.PriveBexCache;

import java.util.HashMap;

public final class PaymentRequester {
    public static final int TYPE_EXTENDED = 8;
    public static final int TYPE_BASIC = 2;
    /**
     * Created lazily without synchronization; requestPayment is static and needs no instance.
     */
    private static PaymentRequester instance;

    public static PaymentRequester getInstance() {
        if (instance == null) {
            instance = new PaymentRequester();
        }
        return instance;
    }

    private PaymentRequester() {
    }

    /**
     * goodid is never read. Fixed fields go in first and caller params are merged last, so a
     * caller key such as "price" replaces the computed one. Example: a price of 6.0f is sent as
     * the string "6.0" in both recharge and price.
     */
    public static void requestPayment(int goodid, int type, float price, HashMap<String, Object> params, RequestCallback callback) {
        HashMap<String, Object> orderParams = new HashMap<>();
        orderParams.put("type", String.valueOf(type));
        orderParams.put("recharge", String.valueOf(price));
        orderParams.put("quantity", 1);
        orderParams.put("channel_id", PriveBexCache.get().getChannelId());
        orderParams.put("paymethod", "79");
        orderParams.put("price", String.valueOf(price));
        orderParams.put("auth_game_type", PriveBexCache.get().getConfig("game_type"));
        orderParams.put("cli_ver", PriveBexCache.get().getConfig("sdk_version"));
        if (params != null) {
            orderParams.putAll(params);
        }
        RequestExecutor.makeRequestInBackground("POST", "payments/create", orderParams, 1052929, Payment.class, callback);
    }
}
