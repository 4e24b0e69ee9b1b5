package com.s1.lib.internal;

/**
 * Base of the beans parsed from the server's answers.
 */
public class BaseModel {
}
