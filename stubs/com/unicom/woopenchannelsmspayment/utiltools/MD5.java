/* Stand-in for the WoPlus SDK's MD5 helper. */
package com.unicom.woopenchannelsmspayment.utiltools;

import java.security.MessageDigest;

public class MD5 {
    /** MD5 of the text (UTF-8) in lower-case hex. */
    public static String MD5Encode(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
