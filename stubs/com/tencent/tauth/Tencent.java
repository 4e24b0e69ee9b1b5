/* Stand-in for the QQ SDK's Tencent (com.tencent.tauth). No QQ app is here: a sign-in completes
   at once (on the main thread) with a session made for the app id, a share completes, logout ends
   the session. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {
    /** What was shared, in order (the tests read it). */
    public static final java.util.List<Bundle> shared = new java.util.ArrayList<Bundle>();
    private final String appId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(("qq_player@" + appId).getBytes("UTF-8"));
            StringBuilder openId = new StringBuilder();
            for (byte b : md5) openId.append(String.format("%02X", b));
            accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            JSONObject session = new JSONObject();
            session.put("ret", 0);
            session.put("openid", openId.toString());
            session.put("access_token", accessToken);
            session.put("expires_in", "7776000");
            session.put("pay_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            session.put("pf", "desktop_m_qq-android");
            session.put("pfkey", UUID.randomUUID().toString().replace("-", ""));
            answer(listener, session);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /**
     * Only the token is checked here, so a session never expires; the real SDK also checks the
     * session's expiry time.
     */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            synchronized (shared) {
                shared.add(params);
            }
            System.out.println("QQ share: " + params);
            answer(listener, new JSONObject().put("ret", 0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
