/* Stand-in for the Tencent push SDK's XGPushConfig: the device token that XGPushManager.registerPush
   made; the debug switch changes nothing here. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }

    /** The token of the last registration, or "" before one. */
    public static String getToken(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", "");
    }
}
