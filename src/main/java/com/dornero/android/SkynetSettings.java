/*
 * Passes the game's key and secret to PriveBexSettings, always with null as the third argument.
 */
package com.dornero.android;

import com.privebex.android.PriveBexSettings;

/**
 * The game's key and secret; the channel comes from the SDK config.
 */
public class SkynetSettings extends PriveBexSettings {
    public SkynetSettings(String key, String secret) {
        super(key, secret, null);
    }
}
