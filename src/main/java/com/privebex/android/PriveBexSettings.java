/*
 * Carries the three payment keys in public fields. The constructor stores them as given and does
 * not check for null or empty values.
 */
package com.privebex.android;

/**
 * The game's keys for the payment SDK; PriveBex.initialize stores them in the cache.
 */
public class PriveBexSettings {
    public String consumerKey;
    public String consumerSecret;
    public String channelId;

    public PriveBexSettings(String consumerKey, String consumerSecret, String channelId) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.channelId = channelId;
    }
}
