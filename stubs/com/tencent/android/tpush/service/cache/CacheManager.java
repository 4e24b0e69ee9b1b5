/* Stand-in for the Tencent push SDK's cache: the registration kept on this device. */
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager {
    /** The device token of the registration, or "" before one. */
    public static String getRegisterInfo(Context context) {
        return XGPushConfig.getToken(context);
    }
}
