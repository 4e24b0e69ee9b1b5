/*
 * Supplies the fixed file name of the SDK's database.
 */
package com.privebex.lib.database;

/**
 * Name of the SDK's database file; PriveBex copies the old "skynetV2" file to it once.
 */
public class DatabaseName {
    public static String getFileName() {
        return "privebex_v3";
    }
}
