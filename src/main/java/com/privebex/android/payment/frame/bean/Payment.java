/*
 * Holds the server's order id and optional price and turns them into payment params.
 */
package com.privebex.android.payment.frame.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An order made by the server (payments/create).
 */
public class Payment {
    public String id;
    public Float price;

    /** The order's values as payment params: order.id and, when the server set one, order.price. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("order.id", id);
        // price is a boxed Float, so an absent price stays null and its key is left out rather
        // than being sent as 0.
        if (price != null) map.put("order.price", price);
        return map;
    }
}
