/*
 * Static string-hashing helper for this package.
 */
package com.privebex.android.payment.wechat;

import java.security.MessageDigest;

final class SignUtil {
    /** SHA-1 of the text (UTF-8) in lower-case hex. */
    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 20 digest bytes becomes two hex digits, negative bytes included (-1
            // gives ff), so the result is always 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm or charset, or null text, surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
