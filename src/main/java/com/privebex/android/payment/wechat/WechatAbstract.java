/*
 * Translucent activity that receives the intent WeChat returns with and lets the WeChat API
 * dispatch it to onReq/onResp. A payment response is relayed to the "pay_wechat" plugin by
 * invoking onPayResult(int) reflectively through PluginBridge. When no app_id is configured, that
 * same method receives -2 instead, which onPayResult reports as a failure.
 */
package com.privebex.android.payment.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WechatAbstract extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WechatAbstract";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect, so the activity shows no
        // visible window.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        Log.d(TAG, "WechatAbstract onCreate before");
        super.onCreate(savedInstanceState);
        HashMap<String, String> paymentConfig = PriveBexCache.getPaymentConfig("weixin");
        if (paymentConfig == null || paymentConfig.get("app_id") == null) {
            LogUtil.d(TAG, "weixin appid is empty");
            PluginBridge.getInstance(null).getPlugin("pay_wechat").invoke("onPayResult", new Class[]{int.class}, new Object[]{-2});
            return;
        }
        // The API is created from the same cached "weixin" config the check above read, so app_id
        // is known to be present here.
        this.wxApi = WXAPIFactory.createWXAPI(this, PriveBexCache.getPaymentConfig("weixin").get("app_id"));
        this.wxApi.handleIntent(getIntent(), this);
        Log.d(TAG, "WechatAbstract onCreate after");
        // The activity finishes right after dispatching the intent; it keeps no state of its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent reaching an existing instance is dispatched with the wxApi created in
        // onCreate.
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq, transaction = " + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "type:" + resp.getType() + ",onPayFinish, errCode = " + resp.errCode);
        // Only responses of type 5 are forwarded; errCode passes unchanged, and onPayResult treats
        // 0 as success and anything else as failure.
        if (resp.getType() == 5) {
            PluginBridge.getInstance(null).getPlugin("pay_wechat").invoke("onPayResult", new Class[]{int.class}, new Object[]{resp.errCode});
        }
    }
}
