/*
 * Decrypts hex text with AES, deriving the key from a short text key.
 */
package com.calbedex.v2.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the address answer of type "02": the 8-character key, twice, is the 128-bit key; the
 * data is hex, as DESUtils's.
 */
public class AESUtils {
    public static String decrypt(String key, String hex) throws Exception {
        // An 8-character ASCII key, doubled, fills the 16 bytes exactly. A longer key is cut to 16
        // bytes, and a shorter one is padded with zero bytes by copyOf.
        byte[] k = Arrays.copyOf((key + key).getBytes("UTF-8"), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // ECB with PKCS5 padding means a wrong key or damaged data usually fails the padding check
        // in doFinal, and the exception goes to the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        return new String(cipher.doFinal(DESUtils.String2Byte(hex)), "UTF-8");
    }
}
