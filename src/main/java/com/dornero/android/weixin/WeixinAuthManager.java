/*
 * Runs WeChat sign-in in two steps around one shared singleton. auth stores the listener and sends
 * WeChat an auth request; handleAuthResp, called with WeChat's reply, exchanges the code at the
 * server. Only one listener is kept, so a second auth before the reply replaces the first.
 */
package com.dornero.android.weixin;

import com.s1.lib.internal.AppEnvironment;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.ServerError;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

/**
 * WeChat sign-in: WeChat's code is exchanged at the SDK server for the open id and access token,
 * which the listener gets as JSON ({"open_id", "access_token"}).
 */
public final class WeixinAuthManager {
    public interface AuthResultListener {
        void onSuccess(String code);

        void onFailure(String errmsg);
    }

    private static final WeixinAuthManager instance = new WeixinAuthManager();
    private AuthResultListener listener;

    public static WeixinAuthManager getInstance() {
        return instance;
    }

    void auth(IWXAPI api, AuthResultListener listener) {
        this.listener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "skynet_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    public void handleAuthResp(SendAuth.Resp resp) {
        // The listener is taken and cleared before anything else, so a repeated or stray response
        // reaches it at most once; with no listener pending, the response is ignored.
        final AuthResultListener l = listener;
        listener = null;
        if (l == null) return;
        // Any error code, including a cancel by the user, goes to onFailure with the number
        // appended.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            l.onFailure("weixin auth failed: " + resp.errCode);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", resp.code);
        params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
        RequestExecutor.request("GET", "weixin/access_token", params, 0, String.class, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // String.valueOf hands the server's answer on as unparsed text, and gives "null"
                // for a null result.
                l.onSuccess(String.valueOf(result));
            }

            @Override
            public void onFailure(ServerError error) {
                l.onFailure(error.toString());
            }
        });
    }
}
