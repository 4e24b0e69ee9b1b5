/*
 * cachePath stays null until ConfigManager.init sets it.
 */
package com.s1.lib.config;

/**
 * Settings of the Skynet library; cachePath is a writable cache folder of the app, set when the
 * library starts (ConfigManager.init).
 */
public class AppConfig {
    public static String cachePath;
}
