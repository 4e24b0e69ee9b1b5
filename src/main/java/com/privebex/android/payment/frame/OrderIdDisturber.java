/*
 * Always gives 32 characters: the two-letter prefix plus 15 of the 20 SHA-1 bytes. The same input
 * always yields the same id.
 */
package com.privebex.android.payment.frame;

import java.security.MessageDigest;

/**
 * Turns a local order id (user_game_channel_product_time) into an opaque one: "DD" and 30 hex
 * digits of its SHA-1. The payment plugins tell local ids by the "DD".
 */
public class OrderIdDisturber {
    public static String disturb(String orderId) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(orderId.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("DD");
            // %02x keeps leading zeros, so byte 0x0a becomes 0a and the length stays fixed.
            for (int i = 0; i < 15; i++) sb.append(String.format("%02x", sha[i]));
            return sb.toString();
        } catch (Exception e) {
            // Reached for a null orderId; SHA-1 and UTF-8 are required in every Java platform.
            throw new RuntimeException(e);
        }
    }
}
