/*
 * Singleton plugin that wraps the WeChat SDK's IWXAPI for sharing and sign-in. initialize must run
 * first: it loads the plugin's strings and drawables and registers the app id from config, and
 * every share or sign-in uses the api it builds. A share is built into a SendMessageToWX request;
 * a template share is first fetched from the server and handed to TemplateShareCallback. The
 * listener waits in the static resultListener until WeChat's answer comes back through
 * onShareResult, and a successful share then asks the server for the reward time through
 * RewardCallback.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.dornero.android.weixin.bean.WeChatTemplate;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.internal.AppEnvironment;
import com.s1.lib.internal.ConfigManager;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinInterface;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The "weixin" plugin: shares to WeChat (text, image, web page or the game's template; share type
 * 1 timeline, 2 chat) and WeChat sign-in. WeChat answers through the app's wxapi.WXEntryActivity
 * (WeixinShareAbstract), which hands the share result to onShareResult.
 */
public class WeixinPlugin implements PluginInterface, WeixinInterface {
    /**
     * Action of the broadcast that sendRewardsGotBroadcast sends, carrying an int extra named
     * count.
     */
    public static final String REWARDS_GOT_ACTION = "com.dornero.android.weixin.REWARDS_GOT";
    /**
     * Null until initialize runs, so getString needs initialize to have been called first.
     */
    static ResourceManager resources;
    /** The listener of the share under way. */
    static PluginResultHandler resultListener;
    /**
     * Created lazily by getInstance; onShareResult skips the reward request while it is still
     * null.
     */
    private static WeixinPlugin instance;
    /**
     * Bound to the main looper, so results posted through it run on the UI thread whatever thread
     * calls notifyResult.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private IWXAPI api;

    /**
     * synchronized so that two threads cannot each create their own instance.
     */
    public static synchronized WeixinPlugin getInstance() {
        if (instance == null) instance = new WeixinPlugin();
        return instance;
    }

    @Override
    public void initialize(Context applicationContext) {
        context = applicationContext;
        resources = new ResourceManager(applicationContext);
        resources.addStringPath("weixin", "string", "values.xml");
        resources.addDrawablePath("weixin", "drawable");
        resources.commit();
        // The same app id both creates the api and registers the app with WeChat.
        String appId = ConfigManager.getInstance().getConfig("weixin_app_id");
        api = WXAPIFactory.createWXAPI(applicationContext, appId);
        api.registerApp(appId);
    }

    /** A share's result from WeChat: to the share's listener; a successful one asks for the reward. */
    static void onShareResult(Activity activity, PluginResult result) {
        // The share's listener is notified on the UI thread, and the reward request below is sent
        // regardless of what the listener does.
        activity.runOnUiThread(new GlobalResultRunnable(result));
        if (result.getStatus() == PluginResult.Status.OK && instance != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
            params.put("nudid", AppEnvironment.getInstance().getNudid());
            // The reward answer comes back as a String to a RewardCallback bound to the singleton.
            RequestExecutor.request("GET", "weixin/reward_time", params, 0, String.class, new RewardCallback(instance));
        }
    }

    /**
     * Looks the key up among the strings loaded from weixin/string/values.xml in initialize.
     */
    String getString(String key) {
        return resources.getString(key);
    }

    /** The result to the listener, on the main thread. */
    void notifyResult(PluginResultHandler listener, PluginResult result) {
        // ResultRunnable carries the plugin, listener and result over to the main thread.
        mainHandler.post(new ResultRunnable(this, listener, result));
    }

    /**
     * Uses the application context from initialize, so no activity is needed.
     */
    void sendRewardsGotBroadcast(int count) {
        context.sendBroadcast(new Intent(REWARDS_GOT_ACTION).putExtra("count", count));
    }

    /**
     * Reads an extend value from the "user" plugin; with no such plugin or no signed-in player the
     * value is empty, and a present but null value becomes the text "null".
     */
    private static String userValue(String key) {
        UserInterface user = (UserInterface) PluginManager.getInstance(null).getPlugin("user");
        return user != null && user.isAuthorized() ? String.valueOf(user.getExtendValue(key)) : "";
    }

    /** The template text with #playerId# and #gameId# of the signed-in player. */
    String parserTemplate(String text) {
        // replace changes every occurrence; for example, "id=#playerId#" for a player whose PID is
        // 42 gives "id=42", and null text gives "".
        return text == null ? "" : text.replace("#playerId#", userValue("PID")).replace("#gameId#", userValue("GID"));
    }

    /** The link with the channel, device, player and game ids and the message's text values. */
    String mapToUrlParams(String link, Map params) {
        // Only String values are copied, and text, title and desc are left out, so numbers, byte
        // arrays and message text never reach the link.
        Map<String, Object> values = new HashMap<String, Object>();
        if (params != null) {
            for (Object k : params.keySet()) {
                Object v = params.get(k);
                if (v instanceof String && !"text".equals(k) && !"title".equals(k) && !"desc".equals(k)) values.put(String.valueOf(k), v);
            }
        }
        // The four fixed keys are put last, so they override any message values with the same
        // names.
        values.put("channelId", AppEnvironment.getInstance().getChannelId());
        values.put("nudid", AppEnvironment.getInstance().getNudid());
        values.put("playerId", userValue("PID"));
        values.put("gameId", userValue("GID"));
        // Joins with & if the link already has a query, and with ? otherwise.
        StringBuilder sb = new StringBuilder(link).append(link.contains("?") ? "&" : "?");
        // Keys and values are appended as they are, without URL encoding, in HashMap order.
        for (Map.Entry<String, Object> e : values.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        // values always holds the four fixed keys, so the last character is always an & to drop;
        // for example, link "p" with a=1 gives "p?a=1&channelId=…", in no fixed order.
        return sb.substring(0, sb.length() - 1);
    }

    /** Shares the text (from a server answer when fromServer), with the message's other values. */
    void shareWeiXin(int shareType, String text, boolean fromServer, Map params, PluginResultHandler listener) {
        // Copies the caller's map, so the fixed keys below do not change it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (params != null) map.putAll(params);
        // msg_type 1 selects a plain text message, and is_template false keeps sendWeixinMessage
        // from fetching a template.
        map.put("msg_type", 1);
        map.put("share_type", shareType);
        // With fromServer the text must be a JSON object with a string text field; for example
        // {"text":"hi"} gives "hi", and anything else throws here.
        map.put("text", fromServer ? JsonParser.parseString(text).getAsJsonObject().get("text").getAsString() : text);
        map.put("is_template", false);
        sendWeixinMessage(map, listener);
    }

    @Override
    public void sendWeixinMessage(final Map<String, Object> message, final PluginResultHandler listener) {
        // A missing share_type means 2, and any value other than 1 shares to a chat; a non-Integer
        // value fails the cast.
        final int shareType = message.get("share_type") == null ? 2 : (Integer) message.get("share_type");
        // Only Boolean.TRUE counts; a missing or non-Boolean is_template means a direct share.
        if (Boolean.TRUE.equals(message.get("is_template"))) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("consume_key", AppEnvironment.getInstance().getConsumeKey());
            params.put("channel_id", AppEnvironment.getInstance().getChannelId());
            params.put("from", "wechat");
            // The template config is fetched for every template share, and its answer reaches the
            // anonymous handler below through PluginResultRequestCallback.
            RequestExecutor.request("GET", "SnsShare/tpl_config", params, 257, String.class, new PluginResultRequestCallback(this, new PluginResultHandler() {
                @Override
                public void onHandlePluginResult(PluginResult res) {
                    // On OK, the first element of the answer's result array becomes the template;
                    // a missing or empty array throws inside this handler.
                    WeChatTemplate template = null;
                    if (res.getStatus() == PluginResult.Status.OK) {
                        template = new Gson().fromJson(JsonParser.parseString(res.getMessage()).getAsJsonObject()
                                .getAsJsonArray("result").get(0), WeChatTemplate.class);
                    }
                    // TemplateShareCallback gets the same status together with the parsed template
                    // on success, or the original error data on failure.
                    new TemplateShareCallback(WeixinPlugin.this, listener, shareType, message)
                            .onHandlePluginResult(new PluginResult(res.getStatus(), res.getStatus() == PluginResult.Status.OK ? template : res.getData()));
                }
            }));
            // The actual send happens later, from the template callback, not here.
            return;
        }
        WXMediaMessage msg;
        // msg_type must be present as an Integer: 1 is text, 2 is an image, and anything else is a
        // web page.
        int type = (Integer) message.get("msg_type");
        if (type == 1) {
            msg = new WXMediaMessage(new WXTextObject((String) message.get("text")));
            // Text shares repeat the text as the description.
            msg.description = (String) message.get("text");
        } else if (type == 2) {
            byte[] image = (byte[]) message.get("image");
            msg = new WXMediaMessage(new WXImageObject(image));
            // The image bytes also serve as the thumbnail.
            msg.thumbData = image;
        } else {
            msg = new WXMediaMessage(new WXWebpageObject((String) message.get("web_url")));
            msg.description = (String) message.get("desc");
            // imageBYTE is optional Base64 text, decoded into the thumbnail when present.
            if (message.get("imageBYTE") != null) msg.thumbData = Base64.decode((String) message.get("imageBYTE"), Base64.NO_WRAP);
        }
        // The title is filled in from the message's title value for every message type.
        if (msg.title == null) msg.title = (String) message.get("title");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "share" followed by the current time in ms, for example share1234,
        // which tells requests apart.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // 1 posts to the timeline, and every other value posts to a chat.
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Stored just before sending, so a second share before WeChat answers replaces the first
        // share's listener.
        resultListener = listener;
        api.sendReq(req);
    }

    @Override
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public boolean isWeixinTimelineSupported() {
        // Timeline support is decided by comparing WeChat's reported API level with a fixed
        // minimum.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    @Override
    public void getWeixinLoginAccessToken(PluginResultHandler handler) {
        // The handler is wrapped in WeixinAuthCallback, which the auth manager calls with the
        // exchange result.
        WeixinAuthManager.getInstance().auth(api, new WeixinAuthCallback(this, handler));
    }
}
