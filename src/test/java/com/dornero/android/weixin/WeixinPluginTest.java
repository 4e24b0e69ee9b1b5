/*
 * Robolectric tests of the "weixin" plugin: text and template shares, sign-in, and the cap on
 * daily rewards. Each WeChat answer is delivered by building the WXEntryActivity the plugin
 * started, then taking the result appended to results. WXAPIFactory.sent records every request
 * handed to WeChat, so a test can inspect the last one.
 */
package com.dornero.android.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexSettings;
import com.s1.lib.internal.ConfigManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.talvetro.runningman.TestSupport;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest {
    private WeixinPlugin plugin;
    /**
     * Every plugin answer is appended here, and answer takes the oldest.
     */
    private final List<PluginResult> results = new ArrayList<PluginResult>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts PriveBexCache and sets AppConfig.cachePath before PriveBex.initialize.
        ConfigManager.init(activity);
        final List<String> done = new ArrayList<String>();
        PriveBex.initialize(activity, new PriveBexSettings("key", "secret", null), new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                done.add("init");
            }
        });
        TestSupport.waitFor(() -> !done.isEmpty());
        plugin = (WeixinPlugin) PluginManager.getInstance(null).getPlugin("weixin");
    }

    /** WeChat's answer reaches the app's WXEntryActivity, as Android would start it. */
    private PluginResult answer() throws Exception {
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes out the intent that peek only looked at, so the next answer
        // waits for a new one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent must name the app's WXEntryActivity, the class Android would start for a
        // WeChat answer.
        assertEquals("com.talvetro.runningman.wxapi.WXEntryActivity", intent.getComponent().getClassName());
        // Building the activity with that intent runs its lifecycle, which hands the answer to the
        // plugin and on to results.
        Robolectric.buildActivity(com.talvetro.runningman.wxapi.WXEntryActivity.class, intent).setup();
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void textAndTemplateSharesComeBackWithSuccess() throws Exception {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("msg_type", 1);
        // share_type 1 goes out with scene WXSceneTimeline, checked below on the last recorded
        // request.
        msg.put("share_type", 1);
        msg.put("text", "跑了 1200 米");
        plugin.sendWeixinMessage(msg, results::add);
        PluginResult text = answer();
        assertEquals(PluginResult.Status.OK, text.getStatus());
        assertEquals("分享成功", text.getMessage());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);

        // is_template with share_type 2 sends a web page share with a thumbnail and a link
        // carrying channelId=talvetro_test.
        msg.put("is_template", true);
        msg.put("share_type", 2);
        plugin.sendWeixinMessage(msg, results::add);
        assertEquals("分享成功", answer().getMessage());
        sent = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        assertTrue(sent.message.thumbData.length > 0);
        assertTrue(((com.tencent.mm.sdk.modelmsg.WXWebpageObject) sent.message.mediaObject).webpageUrl.contains("channelId=talvetro_test"));
    }

    @Test
    public void signInGivesOpenIdAndToken() throws Exception {
        plugin.getWeixinLoginAccessToken(results::add);
        PluginResult result = answer();
        assertEquals(PluginResult.Status.OK, result.getStatus());
        // The message is JSON text holding open_id and access_token.
        JSONObject json = new JSONObject(result.getMessage());
        assertTrue(json.getString("open_id").startsWith("wx_"));
        assertTrue(json.getString("access_token").length() > 10);
    }

    @Test
    public void rewardsAtMostThreeInADay() throws Exception {
        List<Integer> rewards = new ArrayList<Integer>();
        // Counts REWARDS_GOT_ACTION broadcasts, reading each one's count extra, which defaults to
        // 0.
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                rewards.add(i.getIntExtra("count", 0));
            }
        }, new android.content.IntentFilter(WeixinPlugin.REWARDS_GOT_ACTION));
        RewardCallback reward = new RewardCallback(plugin);
        long now = System.currentTimeMillis() / 1000;
        // Five successes a second apart, all within one day, of which only three may broadcast.
        for (int i = 0; i < 5; i++) reward.onSuccess("{\"result\":{\"time\":" + (now + i) + "}}");
        TestSupport.waitFor(() -> true);
        assertEquals(3, rewards.size());
        // A time 24 hours (86400 s) after the first falls on a new day, so a fourth broadcast is
        // allowed.
        reward.onSuccess("{\"result\":{\"time\":" + (now + 24 * 3600) + "}}");
        TestSupport.waitFor(() -> true);
        assertEquals(4, rewards.size());
    }
}
