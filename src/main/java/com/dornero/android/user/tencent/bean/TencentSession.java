/*
 * Plain holder of a QQ sign-in session; toString serialises every public field to JSON through
 * JsonConverter.
 */
package com.dornero.android.user.tencent.bean;

import com.s1.json.core.JsonConverter;

/**
 * A QQ sign-in session as QQ answers it, with the app id and when it was got (ms).
 */
public class TencentSession {
    public String openid;
    public String access_token;
    /** How long the session lasts, as QQ gives it. */
    public String expires_in;
    public String pay_token;
    public String pf;
    public String pfkey;
    public String app_id;
    public long gotTime;

    @Override
    public String toString() {
        return new JsonConverter().toJson(this);
    }
}
