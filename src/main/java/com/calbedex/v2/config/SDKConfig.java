/*
 * Loads the SDK server address once, in init, and derives two URLs from it: the upload URL kept in
 * DGC_SERVER_URL and the address-check URL. Both keep their empty defaults until init succeeds.
 * Callers read them at each use.
 */
package com.calbedex.v2.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Where the analytics records go. init reads the SDK server of the app's SDK config
 * (assets/privebex/privebex_config.txt): records go to its "analytics/upload" path, and the
 * address check (which may move them) is its "analytics/address" path.
 */
public class SDKConfig {
    public static boolean DEBUG_VERSION = false;
    public static String DGC_SERVER_URL = "";
    private static String serverUrl = "";

    public static void init(Context context) {
        try {
            InputStream in = context.getAssets().open("privebex/privebex_config.txt");
            // The "\A" delimiter makes next() return the whole file as one token. An empty file
            // throws, which ends in the RuntimeException below.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONObject config = new JSONObject(text);
            serverUrl = config.getString("server_url");
            // A server_url of x/api becomes x/api/, so the upload URL is x/api/analytics/upload
            // rather than x/apianalytics/upload.
            if (!serverUrl.endsWith("/")) serverUrl += "/";
            DEBUG_VERSION = config.optBoolean("debug", false);
            DGC_SERVER_URL = serverUrl + "analytics/upload";
        } catch (Exception e) {
            // Any failure, such as a missing asset, invalid JSON or no server_url, is rethrown.
            // initApi therefore stops before any record is queued.
            throw new RuntimeException("no SDK config", e);
        }
    }

    public static String getCommonCheckUrl() {
        return serverUrl + "analytics/address";
    }
}
