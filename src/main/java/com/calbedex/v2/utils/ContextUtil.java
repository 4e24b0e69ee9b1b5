/*
 * Reads device and network facts from Android system services. Most getters catch any exception,
 * such as a missing permission or service, and return an empty string, so a record gets "" instead
 * of failing. getOsVersion and getAndroidId have no such guard. isServerReachable combines the
 * connectivity check with a HEAD request to the address-check URL.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calbedex.v2.config.SDKConfig;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Facts about the device that the analytics records carry.
 */
public class ContextUtil {
    public enum NetState {
        /**
         * value() gives the number for each state: NONE is 0, WIFI is 1 and MOBILE is 2.
         */
        NONE(0), WIFI(1), MOBILE(2);
        private final int value;

        NetState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(Context context) {
        try {
            return phone(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return phone(context).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's operator: "CMCC", "UNICOM", "TELECOM" or "UNKNOWN". */
    public static String getSimCardTypeDesc(Context context) {
        String op;
        try {
            op = phone(context).getSimOperator();
        } catch (Exception e) {
            op = null;
        }
        // A failed or absent operator lookup falls here and is reported as UNKNOWN.
        if (op == null) return "UNKNOWN";
        // The operator code is matched exactly against fixed lists, and any code not listed falls
        // through to UNKNOWN.
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) return "CMCC";
        if (op.equals("46001") || op.equals("46006")) return "UNICOM";
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return "TELECOM";
        return "UNKNOWN";
    }

    public static NetState isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network, or a network that is not yet connected all count as NONE.
        if (info == null || !info.isConnected()) return NetState.NONE;
        // Only TYPE_WIFI gives WIFI. Every other connected type, for example ethernet, is reported
        // as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
    }

    /** Whether the address check answers at all. */
    public static boolean isServerReachable(Context context) {
        if (isConnected(context) == NetState.NONE) return false;
        try {
            // The URL comes from SDKConfig, so before SDKConfig.init this is the bare
            // "analytics/address" path. new URL then throws, and the method returns false.
            HttpURLConnection conn = (HttpURLConnection) new URL(SDKConfig.getCommonCheckUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            conn.disconnect();
            // Any HTTP status counts as reachable, including 404 or 500. getResponseCode gives -1
            // only when the answer is not valid HTTP.
            return code > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
