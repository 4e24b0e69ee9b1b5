/*
 * Gson target for the redeem answer; the field names match the JSON keys.
 */
package com.privebex.android.payment.redeem;

/**
 * The server's answer to promotioncode/active: type 2 gives the product of that identifier.
 */
public class RedeemResult {
    public int promotion_type;
    public Product product;

    public static class Product {
        public String identifier;
    }
}
