/*
 * Fetches the charge centre's data and the balance in the background and keeps the latest result
 * in the static chargeWrapper, which other classes read after a fetch succeeds. Both requests send
 * the same channel, game and user params from PriveBexCache and parse the reply as a
 * ChargeWrapper. requestChargeInfo replaces the shared instance outright, while requestBalance
 * copies only the balance into it, first making an empty one if no charge info has been fetched
 * yet.
 */
package com.privebex.android.payment.frame.bean;

import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The charge centre's data from the server: the methods offered, the player's balance ("-1"
 * while unknown), discounts by method, and the notice.
 */
public class ChargeWrapper {
    /**
     * Null until one of the requests below succeeds; LastPaymentCallback reads it without a null
     * check, so it must come after a successful requestChargeInfo.
     */
    public static ChargeWrapper chargeWrapper;

    public List<ChargeMethod> result = new ArrayList<ChargeMethod>();
    public String balance = "-1";
    public HashMap<String, String> discount = new HashMap<String, String>();
    public String noticeTitle;
    public String noticeContent;

    /**
     * Built fresh for each request, so the current cache values are read every time.
     */
    private static HashMap<String, Object> accountParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        PriveBexCache cache = PriveBexCache.get();
        params.put("channel", cache.getChannelId());
        params.put("game_id", cache.get("game_id"));
        params.put("user_id", cache.get("user_id"));
        return params;
    }

    /** Fetches the charge info into chargeWrapper, then answers the callback with it. */
    public static void requestChargeInfo(final RequestCallback callback) {
        RequestExecutor.makeRequestInBackground("GET", "payments/charge_info", accountParams(), 0, ChargeWrapper.class,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        chargeWrapper = (ChargeWrapper) result;
                        callback.onSuccess(chargeWrapper);
                    }

                    @Override
                    public void onFail(ServerError error) {
                        callback.onFail(error);
                    }
                });
    }

    /** Fetches the balance into chargeWrapper.balance, then answers the callback with it. */
    public static void requestBalance(final RequestCallback callback) {
        RequestExecutor.makeRequestInBackground("GET", "payments/balance", accountParams(), 0, ChargeWrapper.class,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A balance reply can arrive before any charge info, so a blank wrapper is
                        // made to hold it, and its method list is then empty.
                        if (chargeWrapper == null) chargeWrapper = new ChargeWrapper();
                        chargeWrapper.balance = ((ChargeWrapper) result).balance;
                        // The callback gets only the balance string, not the whole wrapper as in
                        // requestChargeInfo.
                        callback.onSuccess(chargeWrapper.balance);
                    }

                    @Override
                    public void onFail(ServerError error) {
                        callback.onFail(error);
                    }
                });
    }
}
