/*
 * Carries four sign-in values in public fields. The constructor stores them exactly as given, so
 * null or empty values pass through without checks.
 */
package com.privebex.android;

/**
 * The signed-in account that PriveBex.setAccountInfo hands to the payment plugins.
 */
public class PriveBexAccount {
    public String accessToken;
    public String accessTokenSecret;
    public String userId;
    public String gameId;

    public PriveBexAccount(String accessToken, String accessTokenSecret, String userId, String gameId) {
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.userId = userId;
        this.gameId = gameId;
    }
}
