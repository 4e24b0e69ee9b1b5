/*
 * Holds one player's ID, which is set at construction and stays publicly writable afterwards.
 */
package com.dornero.android;

/**
 * The signed-in player.
 */
public class SkynetUser {
    public String userID;

    public SkynetUser(String userID) {
        this.userID = userID;
    }
}
