/*
 * Appends the counter's value modulo 1000, zero-padded to three digits, to the current time in ms:
 * count 1005 at time T gives T followed by 005.
 */
package com.privebex.lib.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids unique within a start: the time in ms followed by a counter.
 */
public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String generate() {
        return System.currentTimeMillis() + String.format("%03d", counter.incrementAndGet() % 1000);
    }
}
