/*
 * Singleton plugin that runs a WeChat payment in stages. pay checks the config, the network, the
 * installed WeChat client and its API level, then createPreOrder asks the server to create an
 * order. When that succeeds, createOrder builds a signed PayReq and sends it through the shared
 * static IWXAPI. The final result arrives later in onPayResult, invoked from WechatAbstract
 * through PluginBridge, and goes to the resultHandler that pay stored. Every pay call overwrites
 * productId, methodId, payFrom, activity and resultHandler, so only one payment can be tracked at
 * a time.
 */
package com.privebex.android.payment.wechat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.PriveBex;
import com.privebex.android.payment.wechat.bean.Payment;
import com.google.gson.JsonObject;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.internal.PluginHook;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;
import com.privebex.lib.utils.PayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WechatPayPlugin extends AbstractPaymentPlugin implements PluginHook {
    private static final String CHANNEL_KEY = "weixin";
    /**
     * Double-checked locking on lock; volatile makes the constructed instance visible to other
     * threads.
     */
    private static volatile WechatPayPlugin instance = null;
    private static byte[] lock = new byte[0];
    /**
     * Registration with WeChat runs at most once per process; the wxApi it creates is shared by
     * every later pay and createOrder.
     */
    private static boolean registered = false;
    private static final String TAG = "WechatPayPlugin";
    private static IWXAPI wxApi;
    private Activity activity;
    private String methodId = "";
    /**
     * Holds app_id and partner_id; registerToWeixin, createPreOrder and createOrder all read it,
     * so pay or shouldFilter must fill it first.
     */
    private HashMap<String, String> paymentConfig;
    private String payFrom = "";
    private String productId = "";
    /**
     * Receives every result of the current payment: ERROR from the checks, CREATED_ORDER, and the
     * final outcome from onPayResult.
     */
    PluginResultHandler resultHandler;

    private WechatPayPlugin() {
    }

    public static WechatPayPlugin getInstance() {
        // The elapsed time is only logged.
        long startTime = System.currentTimeMillis();
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WechatPayPlugin();
                }
            }
        }
        LogUtil.d("leaderboard", "init UserPlugin take time:" + (System.currentTimeMillis() - startTime));
        return instance;
    }

    /**
     * Reads app_id from paymentConfig, so it only works after pay has filled that field.
     */
    private void registerToWeixin(Context context) {
        String weixin_app_id = this.paymentConfig.get("app_id");
        LogUtil.d(TAG, "registerToWeixin weixin_app_id: " + weixin_app_id);
        wxApi = WXAPIFactory.createWXAPI(context, weixin_app_id);
        if (wxApi != null) {
            wxApi.registerApp(weixin_app_id);
        }
    }

    /**
     * An errCode of 0 reports OK and WECHAT_PAY_SUCCESS; any other code, such as -2 for a missing
     * app id, reports ERROR and WECHAT_PAY_FAIL. Without a handler, both the result and the
     * statistics are dropped.
     */
    public void onPayResult(int errCode) {
        LogUtil.d(TAG, "onPayResult " + errCode);
        if (this.resultHandler != null) {
            if (errCode == 0) {
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
                Count.onActionReportEvent(this.productId, Count.WECHAT_PAY_SUCCESS, this.payFrom, this.methodId);
                return;
            }
            this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u8d2d\u4e70\u5931\u8d25"));
            Count.onActionReportEvent(this.productId, Count.WECHAT_PAY_FAIL, this.payFrom, this.methodId);
        }
    }

    @Override
    public void pay(HashMap<String, Object> paramsMap, PluginResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        this.productId = (String) paramsMap.get("id");
        this.methodId = (String) paramsMap.get("methodid");
        this.paymentConfig = PriveBexCache.getPaymentConfig(CHANNEL_KEY);
        // Fallback: when no "weixin" config is cached, weixin_app_id and wechat_partnerid from the
        // general config are copied under the keys createOrder reads; if either is empty, pay
        // stops with ERROR.
        if (this.paymentConfig == null) {
            String partnerId = PriveBexCache.get().getConfig("wechat_partnerid");
            String appId = PriveBexCache.get().getConfig("weixin_app_id");
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId)) {
                if (this.resultHandler != null) {
                    this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u5fae\u4fe1\u914d\u7f6e\u9519\u8bef"));
                }
                return;
            }
            this.paymentConfig = new HashMap<>();
            this.paymentConfig.put("app_id", appId);
            this.paymentConfig.put("partner_id", partnerId);
        }
        // sdkIsEnabled only checks that the SDK class loads; registered becomes true only after
        // registerToWeixin has run.
        if (!registered && sdkIsEnabled()) {
            registerToWeixin(PriveBexCache.get().getApplicationContext());
            registered = true;
        }
        this.payFrom = (String) paramsMap.get("pay_from");
        LogUtil.d(TAG, " Wechat pay_from = " + this.payFrom);
        // paramsMap must contain pay_from, since equals is called on it; only the casual source
        // counts a click event.
        if (this.payFrom.equals(Count.VALUE_CASUAL)) {
            Count.onActionReportEvent(this.productId, Count.WECHAT_PAY_CLICK, this.payFrom, this.methodId);
        }
        this.activity = (Activity) paramsMap.get("context");
        // Checks run in order: network (only when a context Activity is given), then whether
        // WeChat is installed, then the API level WeChat reports; only when all pass is a server
        // order created.
        if (this.activity != null && !DeviceUtil.isNetworkAvailable(this.activity)) {
            super.makeToast("\u7f51\u7edc\u4e0d\u7ed9\u529b\u5440,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
            if (this.resultHandler != null) {
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u7f51\u7edc\u9519\u8bef"));
            }
        } else if (!wxApi.isWXAppInstalled()) {
            super.makeToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            if (this.resultHandler != null) {
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef"));
            }
        } else if (wxApi.getWXAppSupportAPI() >= 570425345) {
            createPreOrder(paramsMap);
        } else {
            super.makeToast("\u5fae\u4fe1\u7248\u672c\u592a\u4f4e\uff0c\u4e0d\u652f\u6301\u5fae\u4fe1\u652f\u4ed8");
            if (this.resultHandler != null) {
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u5fae\u4fe1\u7248\u672c\u592a\u4f4e\uff0c\u4e0d\u652f\u6301\u5fae\u4fe1\u652f\u4ed8"));
            }
        }
    }

    private void createPreOrder(HashMap<String, Object> params) {
        final Activity activity = (Activity) params.get("context");
        // "price" must be a Float; exactly -1.0f skips the server request and reports ERROR.
        final float price = (Float) params.get("price");
        if (price != -1.0f) {
            // Any discount value whose string form parses as a float is accepted, and a missing
            // one means 1.0; for example 0.8 is sent as "0.8".
            final float discount = params.containsKey("discount") ? Float.parseFloat("" + params.get("discount")) : 1.0f;
            final String productId = (String) params.get("id");
            // The non-cancelable dialog blocks input until a request callback dismisses it;
            // exceptions from dismiss are ignored.
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("\u6b63\u5728\u521b\u5efa\u8ba2\u5355\uff0c\u8bf7\u7a0d\u5019...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            HashMap<String, Object> extra_data = new HashMap<>();
            extra_data.put("product_id", productId);
            extra_data.put("p_version", 1);
            extra_data.put("appid", this.paymentConfig.get("app_id"));
            extra_data.put("discount", "" + discount);
            int payType = PaymentRequester.TYPE_BASIC;
            // "type" must be an Integer. Online charges and online pay sources use TYPE_EXTENDED
            // and copy the intent extras of the stored activity, minus "price", into extra_data,
            // where they can override product_id, appid or discount.
            if ((Integer) params.get("type") == PriveBex.Product.TYPE_ONLINE_CHARGE || Count.VALUE_ONLINE_NORMAL.equals(this.payFrom) || Count.VALUE_ONLINE_FAST.equals(this.payFrom)) {
                payType = PaymentRequester.TYPE_EXTENDED;
                Bundle bundle = this.activity.getIntent().getExtras();
                if (bundle != null) {
                    bundle.remove("price");
                    for (String key : bundle.keySet()) {
                        extra_data.put(key, bundle.get(key));
                    }
                }
            }
            // The request parameters stay reachable in the callback for extraInfo and serverId.
            final HashMap<String, Object> hashMap = params;
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    Payment ret = (Payment) data;
                    // createOrder sends the PayReq first. Then, only when config game_type is "1",
                    // the handler also receives CREATED_ORDER with the server order id, server_id
                    // and extral_info.
                    WechatPayPlugin.this.createOrder(ret);
                    if ("1".equals(PriveBexCache.get().getConfig("game_type"))) {
                        JsonObject options = new JsonObject();
                        options.addProperty("extral_info", (String) hashMap.get("extraInfo"));
                        options.addProperty("server_id", (String) hashMap.get("serverId"));
                        options.addProperty("order_id", ret.id);
                        if (WechatPayPlugin.this.resultHandler != null) {
                            WechatPayPlugin.this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CREATED_ORDER, options));
                        }
                    }
                }

                @Override
                public void onFail(ServerError error) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    if (WechatPayPlugin.this.resultHandler != null) {
                        String msg = error.toString();
                        WechatPayPlugin.this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
                    }
                }
            };
            // Same fixed fields as PaymentRequester.requestPayment; extra_data is merged last, so
            // its keys override them.
            HashMap<String, Object> orderParams = new HashMap<>();
            orderParams.put("type", String.valueOf(payType));
            orderParams.put("recharge", String.valueOf(price));
            orderParams.put("quantity", 1);
            orderParams.put("channel_id", PriveBexCache.get().getChannelId());
            orderParams.put("paymethod", "79");
            orderParams.put("price", String.valueOf(price));
            orderParams.put("auth_game_type", PriveBexCache.get().getConfig("game_type"));
            orderParams.put("cli_ver", PriveBexCache.get().getConfig("sdk_version"));
            if (extra_data != null) {
                orderParams.putAll(extra_data);
            }
            RequestExecutor.makeRequestInBackground("POST", "payments/create", orderParams, 1052929, Payment.class, callback);
        } else if (this.resultHandler != null) {
            this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "\u8d2d\u4e70\u5931\u8d25"));
        }
    }

    /**
     * A null payment reports ERROR. Otherwise the PayReq takes its ids from paymentConfig and the
     * prepay, nonce and timestamp values from the server reply. The package is prefixed "Sign=",
     * so a package_value "X" becomes "Sign=X". The signature pairs are listed with keys in
     * alphabetical order, and appkey is signed but never set on the request.
     */
    final void createOrder(Payment payment) {
        if (payment == null) {
            if (this.resultHandler != null) {
                this.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "Payment is Empty!"));
            }
            return;
        }
        LogUtil.d(TAG, payment.toString());
        PayReq req = new PayReq();
        req.appId = this.paymentConfig.get("app_id");
        req.partnerId = this.paymentConfig.get("partner_id");
        req.prepayId = payment.ref_no;
        req.nonceStr = payment.noncestr;
        req.timeStamp = payment.timestamp;
        req.packageValue = "Sign=" + payment.package_value;
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("appkey", payment.appkey));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = genSign(signParams);
        wxApi.sendReq(req);
    }

    /**
     * Joins the pairs as name=value with & in list order, without sorting or encoding, then hashes
     * the text with SignUtil.sha1. Example: [(a,1),(b,2)] gives "a=1&b=2". An empty list throws at
     * params.get(0).
     */
    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < params.size() - 1) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
            i++;
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());
        String sha1 = SignUtil.sha1(sb.toString());
        Log.d(TAG, "genSign, sha1 = " + sha1);
        return sha1;
    }

    @Override
    public boolean isEnabled() {
        try {
            // Passing false loads the class without running its static initializers; any
            // Throwable, including a missing class, returns false.
            Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
            // Enabled only when the SDK class loads and the com.tencent.mm package is installed.
            if (PayUtils.isInstall(PriveBexCache.get().getApplicationContext(), "com.tencent.mm")) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike isEnabled, this ignores whether the WeChat app is installed; pay uses it to decide on
     * registration.
     */
    public boolean sdkIsEnabled() {
        try {
            Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean shouldFilter(HashMap<String, Object> hashMap) {
        // Returns true (filter out) when the network is down or the cached config lacks app_id or
        // partner_id.
        boolean networkError = !DeviceUtil.isNetworkAvailable(PriveBexCache.get().getApplicationContext());
        // Side effect: replaces paymentConfig with the cached value, possibly null; unlike pay,
        // there is no fallback to the general config keys.
        this.paymentConfig = PriveBexCache.getPaymentConfig(CHANNEL_KEY);
        boolean configError = this.paymentConfig == null || this.paymentConfig.get("app_id") == null || this.paymentConfig.get("partner_id") == null;
        if (configError) {
            LogUtil.d(TAG, "wechat appid\u3001partner_id is empty");
        }
        return networkError || configError;
    }

    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public int getCreateOrderPoint(PaymentMethod pm) {
        // Always 4, whatever pm is.
        return 4;
    }
}
