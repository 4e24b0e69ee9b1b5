/*
 * Static helpers with no state of their own; each reads from the context it is given. The lookups
 * of IDs, versions and packages catch failures and return a neutral value, "" or 0, instead of
 * throwing. dipToPx, isNetworkAvailable, getNetType and getGameName do not catch.
 */
package com.privebex.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Facts about the device and the app that the payment code reports or checks.
 */
public class DeviceUtil {

    public static int dipToPx(Context context, float dip) {
        // Adds 0.5 before truncating, which rounds to the nearest value for positive sizes. For
        // example, 5 dip at density 1.5 is 7.5, which becomes 8. 3 dip at density 2.75 is 8.25,
        // which becomes 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        // Any connected type other than Wi-Fi, such as Ethernet, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback address of 4 bytes, meaning IPv4, wins, in the order
                    // the system lists interfaces. IPv6 addresses are 16 bytes and skipped, so an
                    // IPv6-only device gets "".
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            // no network interfaces
        }
        // Also returned when no interface has a matching address.
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGameName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details, because only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        // Checks one fixed package name only, with no signature or version check.
        return isPackageInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImsi(Context context) {
        try {
            // A failure such as a missing phone permission yields "". The platform may still
            // return null, for example without a SIM.
            return phone(context).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // Same fallback as getImsi, and null may likewise come back.
            return phone(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown, from the SIM operator code. */
    public static int getSimOperator(Context context) {
        String op;
        try {
            // A null TelephonyManager throws here and lands in the catch, so a device without
            // telephony reports 0.
            op = phone(context).getSimOperator();
        } catch (Exception e) {
            op = null;
        }
        if (op == null) return 0;
        // Matches exact strings only. "46002" gives 1 and "46011" gives 3, while an empty or
        // unlisted code such as "46020" gives 0.
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) return 1;
        if (op.equals("46001") || op.equals("46006")) return 2;
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return 3;
        return 0;
    }

    /** MD5 of the app's signing certificate, in hex; "" when it cannot be read. */
    public static String getApkSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An app with no readable signature gives "", the same result as a failure.
            if (info.signatures == null || info.signatures.length == 0) return "";
            // Only the first certificate is hashed, so with several signers the result depends on
            // the order the platform returns them.
            Signature sign = info.signatures[0];
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sign.toByteArray());
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, with negative bytes shown as unsigned
            // values. For example, -1 gives "ff" and 10 gives "0a", so the result is always 32
            // characters.
            for (byte b : md5) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
