/*
 * Starts from the digits of the current ms time, appends random digits until length is reached,
 * then keeps the last length characters: a 13-digit time asked for 8 keeps its last 8 digits, and
 * asked for 16 gets 3 random digits appended.
 */
package com.privebex.lib.utils;

import java.security.SecureRandom;

/**
 * Order numbers of the given length: the time in ms, cut or filled out with random digits.
 */
public class OrderNumWorker {
    private static final SecureRandom random = new SecureRandom();

    public static String maker(int length) {
        StringBuilder sb = new StringBuilder(String.valueOf(System.currentTimeMillis()));
        while (sb.length() < length) sb.append(random.nextInt(10));
        return sb.substring(sb.length() - length);
    }
}
