/*
 * The key is the first 16 bytes of the SHA-256 hash of the key text's UTF-8 bytes, so it is
 * AES-128 and the same key text always gives the same key. encrypt and decrypt build a fresh
 * Cipher on each call. Any failure, such as bad Base64 or a wrong key, is rethrown as
 * RuntimeException.
 */
package com.s1.lib.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A reversible cipher for values the app stores: AES with a key made from the given text, Base64
 * text out. The same text always encrypts to the same value.
 */
public class StringCipher {
    private final SecretKeySpec key;

    public StringCipher(String keyText) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
            // Arrays.copyOf to 16 keeps the first half of the 32-byte hash.
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Text encrypted under another key text or cut short fails in doFinal and comes out as
            // a RuntimeException.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
