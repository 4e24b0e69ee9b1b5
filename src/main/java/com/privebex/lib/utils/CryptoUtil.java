/*
 * Always throws UnsupportedOperationException, so any caller of decrypt must expect it. Neither
 * argument is read.
 */
package com.privebex.lib.utils;

/**
 * Decryption of the encrypted form of cm_mp.txt. That form hides the SDK's own resource, so this
 * build refuses; MpConfigReader reads the plain-JSON form instead.
 */
public class CryptoUtil {
    public static byte[] decrypt(byte[] data, String key) {
        throw new UnsupportedOperationException("encrypted cm_mp.txt is not read by this build; ship it as plain JSON");
    }
}
