/*
 * Reports which of a fixed set of packages are installed on the device, as a comma-joined list of
 * their short names, ready to be sent with a paid order.
 */
package com.privebex.android.payment.frame;

import android.content.Context;

import com.privebex.lib.utils.DeviceUtil;

/**
 * Names the known security apps that are installed (reported with a paid order).
 */
public class SecuritySoftwareDetector {
    /**
     * Each row pairs the package name that is checked (index 0) with the short name that is
     * reported (index 1); the row order sets the order of names in the result.
     */
    private static final String[][] KNOWN = {
            {"com.qihoo360.mobilesafe", "360"},
            {"com.tencent.qqpimsecure", "tencent"},
            {"com.lbe.security", "lbe"},
            {"com.anguanjia.safe", "anguanjia"},
            {"com.kingsoft.mobilesafe", "kingsoft"},
    };

    /** The names joined by ",", or "" when none is installed. */
    public String detect(Context context) {
        StringBuilder sb = new StringBuilder();
        for (String[] app : KNOWN) {
            if (DeviceUtil.isPackageInstalled(context, app[0])) {
                // The comma goes before every name but the first, so two hits give "a,b" with no
                // leading or trailing comma, and no hits leave the builder empty.
                if (sb.length() > 0) sb.append(',');
                sb.append(app[1]);
            }
        }
        return sb.toString();
    }
}
