/*
 * Gives the game sign-in, payment and social calls on top of the PriveBex base class. initialize
 * must run first: it starts ConfigManager and PriveBex and, once PriveBex reports ready, can sign
 * the player in. Plugin calls (user, weixin, user_tencent) go through PluginManager. Server calls
 * build the signed-in account's fields with account and send them with request, which posts the
 * parsed JSON or the error back to the main thread through sMainHandler. There the answer builds a
 * dialog or reaches the game's callback.
 */
package com.dornero.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dornero.android.tencent.midas.MidasPay;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.privebex.lib.internal.PriveBexCache;
import com.s1.lib.internal.ConfigManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.QQShareInterface;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinInterface;
import com.s1.lib.util.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Skynet SDK that the game talks to: the payment SDK's calls (inherited from PriveBex) and
 * sign-in, pages, notices, SNS and shares over the Skynet plugins and the SDK server.
 */
public abstract class Skynet extends PriveBex {
    private static final String TAG = "Skynet";

    /**
     * Adds onUserLoggedIn to the PriveBex callbacks. It is called only when initialize was given
     * signIn true and that sign-in ends OK.
     */
    public abstract static class SkynetInterface extends PriveBex.SkynetInterface {
        public abstract void onUserLoggedIn(SkynetUser user);
    }

    public interface RegistInfoCallback {
        void onSucceeded();

        void onFailed();

        void onCancel();
    }

    public interface RankCallback {
        void onDismiss();
    }

    /**
     * onUserLoggedIn gets every account value as a string in the Bundle. Any non-OK sign-in,
     * failure included, arrives as onLoginCanceled.
     */
    public interface LoginListener {
        void onUserLoggedIn(Bundle b);

        void onLoginCanceled();
    }

    public interface OnActivityInfoCallBack {
        void onSucceeded(boolean existsActivity, SkynetActivityInfo activityInfo);

        void onFailed(String error);
    }

    public interface SinaCallback {
        void onSinaUsersGot(SinaUsers users);

        void onFailed(String msg);
    }

    /** Sina users of a page: total and the users' ids and names. */
    public static class SinaUsers {
        public int total;
        public int nextIndex;
        public List<Map<String, String>> users = new ArrayList<Map<String, String>>();

        @Override
        public String toString() {
            return "SinaUsers total=" + total + " next=" + nextIndex + " " + users;
        }
    }

    public interface OnNoticeCallBack {
        void onSucceeded(List<SkynetNotice> noticeContent);

        void onFailed(String error);
    }

    /** A WeChat message: type 1 text, 2 image; share type 1 timeline, 2 session; or the game's template. */
    public static class WeixinMessage {
        /**
         * sendWeixinMessage copies these fields into the plugin map under its own keys, for
         * example msgShareType to share_type and isUserDefaultModule to is_template.
         */
        public int msgType;
        public String fieldText;
        public String msgDescription;
        public String msgTitle;
        public int msgShareType;
        public byte[] image;
        public boolean isUserDefaultModule;
    }

    public interface CallBack {
        void onSucceeded();

        void onFailed(String error);
    }

    /** A QQ share: type 1 text and link, 5 image, 6 the template of templetIdentifier. */
    public static class QQShareMessage {
        /**
         * sendQQShareMessage copies these fields into the plugin map. An empty msgTargetUrl is
         * sent as null.
         */
        public int msgType;
        public byte[] msgImage;
        public String msgSummary;
        public String msgTitle;
        public String msgTargetUrl;
        public String msgAppName;
        public String msgImageUrl;
        public String templetIdentifier;
    }

    public interface PostSnsCallback {
        void onPostSnsSuccess();

        void onPostSnsFailed(String errMsg);
    }

    /**
     * Starts the Skynet library and the payment SDK (Midas joins its methods when its SDK is
     * there); with signIn, once they are ready the player
     * signs in through the "user" plugin, the payment SDK gets the account and onUserLoggedIn
     * follows.
     */
    public static void initialize(final Activity activity, SkynetSettings settings, final SkynetInterface inter, final boolean signIn) {
        // ConfigManager is set up before PriveBex starts, and clearSnsToken later writes to it
        // through getInstance.
        ConfigManager.init(activity);
        PriveBex.initialize(activity, settings, new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                // The game hears that the SDK is ready before sign-in starts.
                if (inter != null) inter.onSdkInitializeCompleted();
                if (signIn) signIn(activity, "", new PluginResultHandler() {
                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        if (result.getStatus() == PluginResult.Status.OK && inter != null) {
                            // user_id is the PID text that signIn put in the map. A failed sign-in
                            // gives the game no call at all.
                            inter.onUserLoggedIn(new SkynetUser(String.valueOf(((Map<?, ?>) result.getData()).get("user_id"))));
                        }
                    }
                });
            }
        });
        // Midas is registered only when MidasPay reports itself enabled, with the pay method it
        // gives for this activity.
        if (MidasPay.isEnable()) registerPaymentPlugin(activity, MidasPay.class, MidasPay.getPayMethod(activity));
    }

    private static UserInterface user() {
        // The plugin is looked up on every call rather than kept, so whatever PluginManager holds
        // at that moment is used.
        return (UserInterface) PluginManager.getInstance(null).getPlugin("user");
    }

    /** Signs in; OK (on the main thread) with the account's tokens, user_id, game_id and extra. */
    static void signIn(final Activity activity, final String extra, final PluginResultHandler handler) {
        final UserInterface user = user();
        user.login(activity, extra, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(final PluginResult result) {
                // Stays empty on failure, so the handler then gets the failed status with an empty
                // map.
                final HashMap<String, Object> account = new HashMap<String, Object>();
                if (result.getStatus() == PluginResult.Status.OK) {
                    // The plugin's raw data goes in first, so user_id, game_id and extra overwrite
                    // any keys with the same name from the plugin.
                    account.putAll((Map<String, Object>) result.getData());
                    account.put("user_id", String.valueOf(user.getExtendValue("PID")));
                    account.put("game_id", String.valueOf(user.getExtendValue("GID")));
                    account.put("extra", extra);
                    // The payment SDK gets its account from the plugin's token_key and
                    // token_secret entries. A value that is not a String makes the cast throw.
                    setAccountInfo(activity, new PriveBexAccount((String) account.get("token_key"), (String) account.get("token_secret"),
                            (String) account.get("user_id"), (String) account.get("game_id")));
                }
                // Posted to the main thread whatever thread the plugin answered on, and on failure
                // too, so the handler always runs once on the main thread.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onHandlePluginResult(new PluginResult(result.getStatus(), account));
                    }
                });
            }
        });
    }

    public static String getChannelId() {
        return PriveBexCache.get().getChannelId();
    }

    public static void purchaseProduct(Activity activity, String identifier, PurchaseCallback callback) {
        // Uses PAY_AFTER_CREATED as the default pay mode.
        purchaseProduct(activity, identifier, PAY_AFTER_CREATED, callback);
    }

    public static void getPredictPayment(String identifier, final SkynetCallBack callback) {
        // Adapts the game's SkynetCallBack to the PaymentListener that the inherited method
        // expects, passing the JSON or message through unchanged.
        getPredictPayment(identifier, new PaymentListener() {
            @Override
            public void onSuccess(String json) {
                callback.onSucceeded(json);
            }

            @Override
            public void onFail(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    public static void showLoginView(Activity activity, String extra, final LoginListener listener) {
        signIn(activity, extra, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                if (result.getStatus() != PluginResult.Status.OK) {
                    listener.onLoginCanceled();
                    return;
                }
                Bundle b = new Bundle();
                // Each value is turned to text, so a null value arrives as "null".
                for (Map.Entry<?, ?> e : ((Map<?, ?>) result.getData()).entrySet()) b.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                listener.onUserLoggedIn(b);
            }
        });
    }

    /** Drops the cached sign-in of that SNS type (1 Sina, 2 Tencent Weibo, 3 QQ). */
    public static void clearSnsToken(int type) {
        // The key is built from the type, so type 3 clears "KEY_SNS_TOKEN_3".
        CacheUtil.save("KEY_SNS_TOKEN_" + type, null);
        // For QQ only, the Tencent cache is dropped as well, and tencentNeedLogin is set to
        // "true".
        if (type == 3) {
            CacheUtil.save("KEY_TENCENT_CACHE", null);
            ConfigManager.getInstance().setConfig("tencentNeedLogin", "true");
        }
    }

    /** The signed-in account's values for a request to the SDK server. */
    private static HashMap<String, Object> account() {
        // Values are read from PriveBexCache at call time, so a request made before sign-in
        // carries whatever the cache holds then.
        PriveBexCache cache = PriveBexCache.get();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("consume_key", cache.getConsumerKey());
        params.put("channel_id", cache.getChannelId());
        params.put("game_id", cache.get("game_id"));
        params.put("user_id", cache.get("user_id"));
        // The server's token_key parameter is filled from the cache's access_token entry.
        params.put("token_key", cache.get("access_token"));
        return params;
    }

    /** Answers on the main thread: the answer's JSON, or null with the error text. */
    private interface JsonAnswer {
        void onAnswer(JsonObject json, String error);
    }

    private static void request(String method, String path, HashMap<String, Object> params, final JsonAnswer answer) {
        // Both outcomes are posted to the main thread, so every JsonAnswer here may build dialogs
        // directly. On success, an answer that is not a JSON object throws while being parsed on
        // the main thread and never reaches onAnswer.
        RequestExecutor.request(method, path, params, 0, String.class, new RequestCallback() {
            @Override
            public void onSuccess(final Object result) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(JsonParser.parseString(String.valueOf(result)).getAsJsonObject(), null);
                    }
                });
            }

            @Override
            public void onFailure(final ServerError error) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(null, error.err_detail);
                    }
                });
            }
        });
    }

    /**
     * Dialogs that have no activity passed in, from showPage and showFeedbackPage, use the
     * activity PriveBex last cached.
     */
    private static Activity current() {
        return PriveBexCache.get().getCurrentActivity();
    }

    public static void reportScore(int score, String leaderboardIdentifier) {
        HashMap<String, Object> params = account();
        params.put("score", score);
        params.put("leaderboard", leaderboardIdentifier);
        // Nothing is returned to the game; a failure is only logged.
        request("POST", "leaderboard/report", params, new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                if (error != null) Log.w(TAG, "score not reported: " + error);
            }
        });
    }

    /** The leaderboard as a dialog; onDismiss when it closes. */
    public static void showRankPage(final Activity activity, final RankCallback callback) {
        request("GET", "leaderboard/rank", account(), new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                StringBuilder text = new StringBuilder();
                if (json == null) text.append(error);
                else for (JsonElement e : json.getAsJsonArray("ranks")) {
                    JsonObject r = e.getAsJsonObject();
                    text.append(r.get("rank").getAsInt()).append(". ").append(r.get("name").getAsString()).append("  ")
                            .append(r.get("score").getAsInt()).append('\n');
                }
                // Runs on the main thread, but the given activity must still be alive when the
                // answer comes back for the dialog to show.
                new AlertDialog.Builder(activity).setTitle("排行榜").setMessage(text.toString().trim())
                        .setPositiveButton("确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (callback != null) callback.onDismiss();
                            }
                        }).show();
            }
        });
    }

    private static void showPage(String name) {
        HashMap<String, Object> params = account();
        params.put("name", name);
        request("GET", "pages", params, new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                // On failure the title is empty and the message is the error text. On success the
                // answer must have title and content.
                new AlertDialog.Builder(current()).setTitle(json == null ? "" : json.get("title").getAsString())
                        .setMessage(json == null ? error : json.get("content").getAsString()).setPositiveButton("确定", null).show();
            }
        });
    }

    public static void showAboutPage() {
        showPage("about");
    }

    public static void showGuidePage() {
        showPage("guide");
    }

    /** A dialog of text fields; OK sends them to the path; the callback hears ok, failed or cancel. */
    private static void showForm(Activity activity, String title, final String[] fields, final String path, final RegistInfoCallback callback) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The same fields array gives each box its hint and, on submit, its parameter key, so the
        // boxes and keys line up by index.
        final EditText[] edits = new EditText[fields.length];
        for (int i = 0; i < fields.length; i++) {
            edits[i] = new EditText(activity);
            edits[i].setHint(fields[i]);
            column.addView(edits[i]);
        }
        // setCancelable(false) stops back from dismissing the dialog, so the callback always hears
        // one of the two buttons.
        new AlertDialog.Builder(activity).setTitle(title).setView(column).setCancelable(false)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> params = account();
                        // The typed text goes under the field's name and would replace an account
                        // value that has the same key.
                        for (int i = 0; i < fields.length; i++) params.put(fields[i], edits[i].getText().toString());
                        request("POST", path, params, new JsonAnswer() {
                            @Override
                            public void onAnswer(JsonObject json, String error) {
                                // Any answer that parses counts as success; its content is not
                                // checked.
                                if (json != null) callback.onSucceeded();
                                else callback.onFailed();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }

    public static void showFeedbackPage() {
        // The result is only logged, because the game gets no callback for feedback.
        showForm(current(), "意见反馈", new String[]{"content"}, "feedback", new RegistInfoCallback() {
            @Override
            public void onSucceeded() {
                Log.i(TAG, "feedback sent");
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "feedback not sent");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void showRegistInfoPage(Activity activity, RegistInfoCallback callback) {
        // Sends the two typed values under the keys name and phone to regist_info.
        showForm(activity, "信息登记", new String[]{"name", "phone"}, "regist_info", callback);
    }

    public static void getActivityInfo(final OnActivityInfoCallBack callback) {
        request("GET", "activity_info", account(), new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                if (json == null) callback.onFailed(error);
                else callback.onSucceeded(json.get("exists").getAsBoolean(),
                        json.has("info") ? new Gson().fromJson(json.get("info"), SkynetActivityInfo.class) : null);
            }
        });
    }

    public static void getNoticeContent(final OnNoticeCallBack callback) {
        request("GET", "notices", account(), new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                if (json == null) {
                    callback.onFailed(error);
                    return;
                }
                List<SkynetNotice> notices = new ArrayList<SkynetNotice>();
                // Each element of the notices array is mapped by Gson to a SkynetNotice, and an
                // empty array gives an empty list.
                for (JsonElement e : json.getAsJsonArray("notices")) notices.add(new Gson().fromJson(e, SkynetNotice.class));
                callback.onSucceeded(notices);
            }
        });
    }

    private static void getSinaUsers(String relation, int beginIndex, final SinaCallback callback) {
        HashMap<String, Object> params = account();
        params.put("relation", relation);
        params.put("begin", beginIndex);
        request("GET", "sns/sina/users", params, new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                // The whole answer object is mapped to SinaUsers.
                if (json == null) callback.onFailed(error);
                else callback.onSinaUsersGot(new Gson().fromJson(json, SinaUsers.class));
            }
        });
    }

    /**
     * The three Sina lists differ only in the relation value sent: friends, followers or
     * bilateral.
     */
    public static void getSinaFriends(Activity activity, int beginIndex, SinaCallback callback) {
        getSinaUsers("friends", beginIndex, callback);
    }

    public static void getSinaFollowers(Activity activity, int beginIndex, SinaCallback callback) {
        getSinaUsers("followers", beginIndex, callback);
    }

    public static void getSinaBilateral(Activity activity, int beginIndex, SinaCallback callback) {
        getSinaUsers("bilateral", beginIndex, callback);
    }

    /** Posts the text and image to the SNS of that type. */
    public static void postSnsMsg(Activity activity, int snsType, String message, byte[] image, final PostSnsCallback callback) {
        HashMap<String, Object> params = account();
        params.put("sns_type", snsType);
        params.put("text", message);
        // The image goes as Base64 text without line breaks and is left out when null.
        if (image != null) params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        request("POST", "sns/post", params, new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                if (json != null) callback.onPostSnsSuccess();
                else callback.onPostSnsFailed(error);
            }
        });
    }

    /** Posts the SNS template of the game, its tags replaced by the values. */
    public static void postSnsMsg(final Activity activity, final int snsType, String message, final byte[] image,
                                  final String[] tags, final String[] values, final PostSnsCallback callback) {
        HashMap<String, Object> params = account();
        params.put("from", "sns");
        // The game's template is fetched first, and the post is made only once it arrives.
        request("GET", "SnsShare/tpl_config", params, new JsonAnswer() {
            @Override
            public void onAnswer(JsonObject json, String error) {
                if (json == null) {
                    callback.onPostSnsFailed(error);
                    return;
                }
                // The text comes from the first entry of the result array, so an empty array
                // throws here on the main thread.
                String text = json.getAsJsonArray("result").get(0).getAsJsonObject().get("text").getAsString();
                // Tags and values pair up by index, up to the shorter array, and each replace
                // covers every occurrence. For example, tags {"{n}"} with values {"Ann"} turn "hi
                // {n}" into "hi Ann".
                for (int i = 0; tags != null && i < tags.length && i < values.length; i++) text = text.replace(tags[i], values[i]);
                // The filled-in text is then posted like a plain message, so the callback hears
                // the outcome of that post.
                postSnsMsg(activity, snsType, text, image, callback);
            }
        });
    }

    private static WeixinInterface weixin() {
        return (WeixinInterface) PluginManager.getInstance(null).getPlugin("weixin");
    }

    public static void sendWeixinMessage(WeixinMessage msg) {
        sendWeixinMessage(msg, null);
    }

    public static void sendWeixinMessage(WeixinMessage msg, final CallBack callback) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", msg.msgType);
        map.put("share_type", msg.msgShareType);
        map.put("text", msg.fieldText);
        map.put("title", msg.msgTitle);
        map.put("desc", msg.msgDescription);
        map.put("image", msg.image);
        map.put("is_template", msg.isUserDefaultModule);
        weixin().sendWeixinMessage(map, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                // The one-argument overload passes null, so its results are ignored.
                if (callback == null) return;
                if (result.getStatus() == PluginResult.Status.OK) callback.onSucceeded();
                else callback.onFailed(result.getMessage());
            }
        });
    }

    public static boolean isWeixinTimelineSupported() {
        return weixin().isWeixinTimelineSupported();
    }

    public static void sendQQShareMessage(Activity activity, QQShareMessage msg) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type", msg.msgType);
        // share_to is always 0 here.
        map.put("share_to", 0);
        map.put("title", msg.msgTitle);
        map.put("summary", msg.msgSummary);
        map.put("targetUrl", TextUtils.isEmpty(msg.msgTargetUrl) ? null : msg.msgTargetUrl);
        map.put("imgUrl", msg.msgImageUrl);
        map.put("image", msg.msgImage);
        map.put("appName", msg.msgAppName);
        map.put("templetIdentifier", msg.templetIdentifier);
        ((QQShareInterface) PluginManager.getInstance(null).getPlugin("user_tencent")).sendQQShareMessage(activity, map);
    }
}
