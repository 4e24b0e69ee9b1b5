/*
 * Drives SkyNetPluginActivity under Robolectric the way the Unity game would, calling its public
 * methods and then checking results in shared static recorders: UnityPlayer.messages for the
 * callbacks to SkyNetSDKController, and SdkServer.posts and records for what reached the test
 * server. Robolectric shadows show dialogs, toasts, started activities, alarms and notifications.
 * Results arrive asynchronously, so most checks poll with TestSupport.waitFor. Most tests call
 * initialize first, so that login has completed before any other call.
 */
package com.talvetro.runningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SkyNetPluginActivityTest {
    private SkyNetPluginActivity game;

    /**
     * Runs before every test. The static message list outlives each test, so it is cleared under
     * its own lock before the activity is built; otherwise last and count would pick up callbacks
     * from earlier tests.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        game = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
    }

    /**
     * Blocks until an onLogin callback appears, so later calls run against a logged-in SDK; if
     * login never arrives, waitFor fails the test.
     */
    private void initialize() throws Exception {
        game.initSkyNetSDK("key", "secret", "RunningMan", true);
        TestSupport.waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains("onLogin(")));
    }

    /** Waits for the Unity message and returns it; fails after 10 s. */
    private static String message(String prefix) throws Exception {
        TestSupport.waitFor(() -> last(prefix) != null);
        // Reads again after the wait, returning the newest match at that moment.
        return last(prefix);
    }

    /**
     * Scans from the end so the newest match wins. The prefix is matched after
     * "SkyNetSDKController.", so "OnPurchased" matches both OnPurchasedFail and
     * OnPurchasedSuccess. Returns null when nothing matches, which message treats as not yet
     * arrived.
     */
    private static String last(String prefix) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i).startsWith("SkyNetSDKController." + prefix)) return UnityPlayer.messages.get(i);
            }
        }
        return null;
    }

    /**
     * Counts every match, not just the newest, so tests can check that a call added exactly one
     * more callback or none.
     */
    private static long count(String prefix) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.startsWith("SkyNetSDKController." + prefix)).count();
        }
    }

    @Test
    public void initSignsInAndExitConfirms() throws Exception {
        assertFalse(game.IsSdkInitializeCompleted());
        initialize();
        assertTrue(game.IsSdkInitializeCompleted());
        // setUp cleared the list, so the first entry must be the login callback, with a run of
        // digits as its argument.
        assertTrue(UnityPlayer.messages.get(0).matches("SkyNetSDKController\\.onLogin\\(\\d+\\)"));
        game.showExit();
        assertTrue(TestSupport.dialogText().contains("确定要退出游戏吗？"));
        // Cancelling only closes the dialog and the activity keeps running; confirming finishes it
        // and sends onLogout.
        TestSupport.press("取消");
        assertFalse(game.isFinishing());
        game.showExit();
        TestSupport.press("确定");
        TestSupport.waitFor(() -> UnityPlayer.messages.contains("SkyNetSDKController.onLogout()"));
        assertTrue(game.isFinishing());
    }

    /**
     * Product used by the purchase and payment tests; predictedPaymentAndGivens expects method_id
     * 29 for it and no givens.
     */
    private static final String UNLOCK = "com.talvetro.runningman.unlock_all";

    /** The game buys; the payment screen that it starts is started as Android would. */
    private void buy(String identifier) throws Exception {
        game.purchaseProduct(identifier);
        // The payment screen starts asynchronously, so the test waits until Robolectric has
        // recorded it before TestSupport.startNext launches it.
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        TestSupport.startNext(game);
    }

    @Test
    public void purchasePaysOnlyWhenThePredictedMethodPays() throws Exception {
        initialize();
        buy(UNLOCK);
        // TencentUnipayAPI.paid is still false, so payment fails. The short prefix accepts either
        // outcome, so the assertion itself tells fail from success.
        assertEquals("SkyNetSDKController.OnPurchasedFail(" + UNLOCK + ")", message("OnPurchased"));
        assertFalse(game.isProductPurchased(UNLOCK));
        // paid is static and shared across tests, so finally resets it even when the assertion
        // throws, which keeps later tests on the failing path.
        com.tencent.unipay.offline.TencentUnipayAPI.paid = true;
        try {
            buy(UNLOCK);
            assertEquals("SkyNetSDKController.OnPurchasedSuccess(" + UNLOCK + ")", message("OnPurchasedSuccess"));
        } finally {
            com.tencent.unipay.offline.TencentUnipayAPI.paid = false;
        }
        assertTrue(game.isProductPurchased(UNLOCK));
        // Buying a product already owned must add one more OnPurchasedFail and start no payment
        // screen; the earlier failures are counted first so only the new one is awaited.
        long fails = count("OnPurchasedFail");
        game.purchaseProduct(UNLOCK);
        TestSupport.waitFor(() -> count("OnPurchasedFail") > fails);
        assertNull(shadowOf(game).peekNextStartedActivity());
        game.purchaseProduct("no.such.product");
        // The longer prefix selects this failure over the earlier UNLOCK failure, whose argument
        // has a different start.
        assertEquals("SkyNetSDKController.OnPurchasedFail(no.such.product)", message("OnPurchasedFail(no."));
    }

    @Test
    public void predictedPaymentAndGivens() throws Exception {
        initialize();
        game.getPredictPayment();
        String predicted = message("OnGetPredictPaymentSuccess");
        // The JSON argument sits between the first '(' and the final ')'. It parses into an object
        // keyed by product identifier.
        JsonObject all = com.google.gson.JsonParser.parseString(predicted.substring(predicted.indexOf('(') + 1, predicted.length() - 1)).getAsJsonObject();
        assertEquals(29, all.getAsJsonObject(UNLOCK).get("method_id").getAsInt());
        assertTrue(game.getGivensForProduct("com.talvetro.runningman.coins_1000").contains("体力"));
        // A product with no givens is reported as an empty JSON array, not as an empty string or
        // null.
        assertEquals("[]", game.getGivensForProduct(UNLOCK));
    }

    @Test
    public void redeemCodesAndCancel() throws Exception {
        initialize();
        game.showRedeemView();
        // A code under eight characters is rejected on the spot with a toast. An unknown code
        // needs a round trip, so its toast is awaited. Neither sends any OnRedeem callback.
        TestSupport.type("SHORT");
        TestSupport.press("兑换");
        assertEquals("兑换码长度最小为8位", ShadowToast.getTextOfLatestToast());
        TestSupport.type("UNKNOWN123");
        TestSupport.press("兑换");
        TestSupport.waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("OnRedeem"));
        TestSupport.type("RUNMANGIFT");
        TestSupport.press("兑换");
        // The success callback names the product the code grants.
        assertEquals("SkyNetSDKController.OnRedeemSuccess(com.talvetro.runningman.coins_1000)", message("OnRedeem"));
        // Redeeming the same code a second time, here through Skynet directly with a null third
        // argument, must end in a different toast from the first redeem.
        com.dornero.android.Skynet.getRedeemResult(game, "RUNMANGIFT", null);
        TestSupport.waitFor(() -> "兑换码已使用或已过期".equals(ShadowToast.getTextOfLatestToast()));
        game.showRedeemView();
        TestSupport.press("取消");
        // Cancelling the redeem view reports a failure with null as its argument.
        assertEquals("SkyNetSDKController.OnRedeemFail(null)", message("OnRedeemFail"));
        // The pause gives any second callback time to arrive before the count is checked; cancel
        // must produce exactly one OnRedeemFail.
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        assertEquals(1, count("OnRedeemFail"));
    }

    @Test
    public void settingsComeFromTheShippedConfig() throws Exception {
        initialize();
        assertEquals("talvetro_test", game.getChannelId());
        assertFalse(game.isOperaterVersion());
        assertTrue(game.isSoundEnable());
        assertTrue(game.getGameGlobalConfig().contains("\"gameName\":\"RunningMan\""));
    }

    /**
     * Copies the list under its own lock, so callers can stream over a stable snapshot while new
     * posts are still being added.
     */
    private static List<Map<String, String>> posts() {
        synchronized (SdkServer.posts) {
            return new ArrayList<Map<String, String>>(SdkServer.posts);
        }
    }

    @Test
    public void scoresRankAndFormsReachTheServer() throws Exception {
        initialize();
        // Reports are counted first, since earlier activity may already have sent some. The two
        // scores must then show up as exactly two more requests.
        long reports = TestSupport.requests("leaderboard/report");
        game.reportScore(123457, "distance");
        game.reportScore(123456, "distance");
        TestSupport.waitFor(() -> TestSupport.requests("leaderboard/report") == reports + 2);
        game.showActivityRankPage();
        String rank = TestSupport.dialogText();
        // Only the higher score 123457 is shown, and it sits before the 98000 entry, so the dialog
        // keeps each player's best score and lists higher scores first.
        assertTrue(rank, rank.contains("123457") && !rank.contains("123456") && rank.indexOf("123457") < rank.indexOf("98000"));

        game.showFeedbackPage();
        TestSupport.type("跑着卡顿");
        TestSupport.press("提交");
        TestSupport.waitFor(() -> posts().stream().anyMatch(p -> "跑着卡顿".equals(p.get("content"))));
        int before = posts().size();
        long feedbacks = TestSupport.requests("feedback");
        // Whitespace-only feedback still sends a request, so its count is awaited; the number of
        // stored posts must stay the same.
        game.showFeedbackPage();
        TestSupport.type("  ");
        TestSupport.press("提交");
        TestSupport.waitFor(() -> TestSupport.requests("feedback") > feedbacks);
        assertEquals(before, posts().size());

        game.showRegistInfoPage();
        // Two values go into the registration form, and the server must receive them as the name
        // and phone fields.
        TestSupport.type("小跑", "13800138000");
        TestSupport.press("提交");
        TestSupport.waitFor(() -> posts().stream().anyMatch(p -> "13800138000".equals(p.get("phone")) && "小跑".equals(p.get("name"))));
    }

    @Test
    public void activityNoticesSinaUsersAndSnsToken() throws Exception {
        initialize();
        game.getActivityInfo_2();
        assertTrue(TestSupport.dialogText().contains("冬季跑酷赛"));
        game.showNoticeDialog();
        // dialogText throws a checked exception, which a waitFor predicate cannot declare, so it
        // is wrapped in RuntimeException; dialogHas does the same.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.dialogText().contains("维护公告");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        game.getSinaFriends(0);
        // The friends list holds all three names, followers leave out 跑友乙, and bilateral with 0
        // shows only 跑友乙.
        TestSupport.waitFor(() -> dialogHas("跑友甲") && dialogHas("跑友乙") && dialogHas("跑友丙"));
        game.getSinaFollowers(0);
        TestSupport.waitFor(() -> dialogHas("跑友甲") && dialogHas("跑友丙") && !dialogHas("跑友乙"));
        game.getSinaBilateral(0);
        TestSupport.waitFor(() -> dialogHas("跑友乙") && !dialogHas("跑友甲"));
        game.getSinaBilateral(2);
        // getSinaBilateral with 2 instead of 0 must give a dialog showing total=0.
        TestSupport.waitFor(() -> dialogHas("total=0"));
        // cleanSnsToken switches tencentNeedLogin from "false" to "true" and removes the cached
        // preference.
        assertEquals("false", com.s1.lib.internal.AppEnvironment.getInstance().getValue("tencentNeedLogin"));
        game.cleanSnsToken();
        assertEquals("true", com.s1.lib.internal.AppEnvironment.getInstance().getValue("tencentNeedLogin"));
        assertNull(com.s1.lib.utils.PreferenceUtils.getString("KEY_TENCENT_CACHE"));
    }

    private static boolean dialogHas(String text) {
        try {
            return TestSupport.dialogText().contains(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a blank ARGB PNG of the given size to feed the methods that take image bytes.
     */
    private static byte[] image(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes the bytes back to {width, height}. decodeByteArray returns null for data it cannot
     * decode, which would make this throw NullPointerException.
     */
    private static int[] size(byte[] bytes) {
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new int[]{b.getWidth(), b.getHeight()};
    }

    @Test
    public void screenshotsShrinkToWidthAndMissingFilesReadNull() throws Exception {
        // Images are scaled down to the target width with their aspect ratio kept: 1280x720 at 640
        // gives 640 x (720*640/1280) = 640x360. The 320x200 image is already narrower than 640, so
        // it stays 320x200.
        assertArrayEquals(new int[]{640, 360}, size(game.ScreenShotCompress(image(1280, 720), 640)));
        assertArrayEquals(new int[]{320, 200}, size(game.ScreenShotCompress(image(320, 200), 640)));
        assertNull(game.readFileData("/no/such/file.png"));
    }

    /** WeChat's answer reaches the app's WXEntryActivity; returns what was sent. */
    private com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req weixinSent() throws Exception {
        // The share's answer is started on the application, not on the activity. Building
        // WXEntryActivity with that intent delivers it, and the last request in WXAPIFactory.sent
        // is the one returned.
        TestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(com.talvetro.runningman.wxapi.WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(com.talvetro.runningman.wxapi.WXEntryActivity.class, answer).setup();
        java.util.List<com.tencent.mm.sdk.modelbase.BaseReq> sent = com.tencent.mm.sdk.openapi.WXAPIFactory.sent;
        return (com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req) sent.get(sent.size() - 1);
    }

    @Test
    public void sharesAndSnsPostsCarryTheGamesTextAndImage() throws Exception {
        initialize();
        assertTrue(game.isWeixinTimelineSupported());
        game.sendWeixinText("跑了 1200 米", "desc", "title", 1);
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req text = weixinSent();
        assertEquals("跑了 1200 米", ((com.tencent.mm.sdk.modelmsg.WXTextObject) text.message.mediaObject).text);
        game.sendWeixinImage(image(1280, 720), "desc", "title", 0);
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req picture = weixinSent();
        // The shared image goes through the same shrink as ScreenShotCompress, so 1280x720 arrives
        // as 640x360.
        assertArrayEquals(new int[]{640, 360}, size(((com.tencent.mm.sdk.modelmsg.WXImageObject) picture.message.mediaObject).imageData));
        // The text was sent with 1 and the image with 0 as last argument, so the two requests must
        // carry different scene values.
        assertTrue(text.scene != picture.scene);

        // The share log is static, so it is cleared first; one entry then belongs to this call,
        // with req_type 5 and a local image path.
        com.tencent.tauth.Tencent.shared.clear();
        game.sendQQImage(image(320, 200), "QQ 上见", "奔跑吧");
        TestSupport.waitFor(() -> com.tencent.tauth.Tencent.shared.size() == 1);
        assertEquals(5, com.tencent.tauth.Tencent.shared.get(0).getInt("req_type"));
        assertNotNull(com.tencent.tauth.Tencent.shared.get(0).getString("imageLocalUrl"));

        game.postSnSMessageBytes(2, "新纪录", image(320, 200));
        // Type 2 passed to postSnSMessageBytes arrives at the server as sns_type "3", together
        // with the text and an image.
        TestSupport.waitFor(() -> posts().stream().anyMatch(p -> "新纪录".equals(p.get("text")) && "3".equals(p.get("sns_type")) && p.get("image") != null));
        game.postSnSMessageWithTemplete(new String[]{"#score#"}, new String[]{"4200"}, image(320, 200));
        // The #score# key is replaced by 4200 inside the posted text, and the image is still
        // attached.
        TestSupport.waitFor(() -> posts().stream().anyMatch(p -> "我在奔跑吧跑了 4200 米！".equals(p.get("text")) && p.get("image") != null));
    }

    @Test
    public void testCallNotificationOpensMyActivity() throws Exception {
        // No initialize is needed; _TestCall posts notification 1, and its content intent must
        // open MyActivity.
        game._TestCall("x");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Snapshot under the lock, as in posts.
     */
    private static java.util.List<JsonObject> records() {
        synchronized (SdkServer.records) {
            return new java.util.ArrayList<JsonObject>(SdkServer.records);
        }
    }

    /**
     * Waits until a record of that method exists, then returns the newest one, since later matches
     * overwrite found. Every record must have a string "method" field, or get throws.
     */
    private JsonObject lastRecord(String method) throws Exception {
        TestSupport.waitFor(() -> records().stream().anyMatch(r -> method.equals(r.get("method").getAsString())));
        JsonObject found = null;
        for (JsonObject r : records()) if (method.equals(r.get("method").getAsString())) found = r;
        return found;
    }

    @Test
    public void trackCallsSendRecordsWithTheirValues() throws Exception {
        // Tracking is started directly here, with game id 1001, instead of through initialize. The
        // device record is awaited before any Track call.
        com.dornero.android.Skynet.onApplicationCreate(game.getApplication());
        DSTrack.initTrack(game, "1001");
        lastRecord("device");
        game.TrackMoneyFlow("1", "0", "2", "300", "50", "4", "7");
        JsonObject money = lastRecord("MoneyFlow");
        // afterMoney holds the fourth argument, 300, and every record also gets the game id and
        // the channel.
        assertEquals("300", money.get("afterMoney").getAsString());
        assertEquals("1001", money.get("vGameId").getAsString());
        assertEquals("talvetro_test", money.get("ChannelID").getAsString());
        int before = records().size();
        // A non-numeric field makes TrackItemFlow throw NumberFormatException right away. The
        // count check below proves it added no record, because the following call adds exactly
        // one.
        try {
            game.TrackItemFlow("1", "x", "1", "1", "1", "1", "1");
            fail();
        } catch (NumberFormatException expected) {
        }
        // Fields of the JSON string become fields of the MutableFlow record.
        game.TrackMutableFlowNew("{\"level\": \"5\", \"stage\":\"2\"}");
        JsonObject mutable = lastRecord("MutableFlow");
        assertEquals("5", mutable.get("level").getAsString());
        assertEquals(before + 1, records().size());
        SkyNetPluginActivity.TrackRoleFlow("r1", "hero", "2", "m", "3", "1");
        assertEquals("hero", lastRecord("RoleFlow").get("vRoleName").getAsString());
        game.TrackOnLogin("u1");
        game.TrackonLogout("u1");
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("k", "v");
        game.TrackMutableFlow(map);
        lastRecord("MutableFlow");
        // The u1 id passed to the login and logout calls must not show up as vUsersid in any
        // record, including the map-based MutableFlow.
        assertFalse(records().stream().anyMatch(r -> r.has("vUsersid") && r.get("vUsersid").getAsString().equals("u1")));
    }

    @Test
    public void pushRegistersAndSchedulesLocalNotifications() throws Exception {
        // Push registration must leave a non-empty token behind.
        game.XinGeStart();
        TestSupport.waitFor(() -> true);
        assertFalse(XGPushConfig.getToken(game).isEmpty());
        // Schedules exactly one alarm from the date, hour and minute strings. Firing its
        // PendingIntent by hand must post a notification whose text is the second argument.
        game.XGAddLocalNotification("跑", "该跑步了", "20300101", "08", "30");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> true);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("该跑步了", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        game.XGAddLocalNotification("跑", "明天", "20300102", "08", "30");
        // Clearing removes every scheduled alarm, including the one just added for the next day.
        game.XGClearLocalNotification();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
