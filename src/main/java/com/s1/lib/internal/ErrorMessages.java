/*
 * A constant message for a request answered with no content.
 */
package com.s1.lib.internal;

public class ErrorMessages {
    public static final String EMPTY_RESPONSE = "empty response";
}
