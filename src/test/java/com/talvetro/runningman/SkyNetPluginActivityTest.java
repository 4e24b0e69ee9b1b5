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

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SkyNetPluginActivityTest {
    private SkyNetPluginActivity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        game = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
    }

    private void initialize() throws Exception {
        game.initSkyNetSDK("key", "secret", "RunningMan", true);
        TestSupport.waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains("onLogin(")));
    }

    @Test
    public void initSignsInAndExitConfirms() throws Exception {
        assertFalse(game.IsSdkInitializeCompleted());
        initialize();
        assertTrue(game.IsSdkInitializeCompleted());
        assertTrue(UnityPlayer.messages.get(0).matches("SkyNetSDKController\\.onLogin\\(\\d+\\)"));
        assertTrue(game.getGameGlobalConfig().contains("RunningMan"));
        game.showExit();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> UnityPlayer.messages.contains("SkyNetSDKController.onLogout()"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void testCallNotificationOpensMyActivity() throws Exception {
        game._TestCall("x");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static java.util.List<JsonObject> records() {
        synchronized (SdkServer.records) {
            return new java.util.ArrayList<JsonObject>(SdkServer.records);
        }
    }

    private JsonObject lastRecord(String method) throws Exception {
        TestSupport.waitFor(() -> records().stream().anyMatch(r -> method.equals(r.get("method").getAsString())));
        JsonObject found = null;
        for (JsonObject r : records()) if (method.equals(r.get("method").getAsString())) found = r;
        return found;
    }

    @Test
    public void trackCallsSendRecordsWithTheirValues() throws Exception {
        com.dornero.android.Skynet.onApplicationCreate(game.getApplication());
        DSTrack.initTrack(game, "1001");
        lastRecord("device");
        game.TrackMoneyFlow("1", "0", "2", "300", "50", "4", "7");
        JsonObject money = lastRecord("MoneyFlow");
        assertEquals("300", money.get("afterMoney").getAsString());
        assertEquals("1001", money.get("vGameId").getAsString());
        assertEquals("talvetro_test", money.get("ChannelID").getAsString());
        int before = records().size();
        try {
            game.TrackItemFlow("1", "x", "1", "1", "1", "1", "1");
            fail();
        } catch (NumberFormatException expected) {
        }
        game.TrackMutableFlowNew("{\"level\":\"5\",\"stage\":\"2\"}");
        JsonObject mutable = lastRecord("MutableFlow");
        assertEquals("5", mutable.get("\"level\"").getAsString());
        assertEquals(before + 1, records().size());
        SkyNetPluginActivity.TrackRoleFlow("r1", "hero", "2", "m", "3", "1");
        assertEquals("hero", lastRecord("RoleFlow").get("vRoleName").getAsString());
        game.TrackOnLogin("u1");
        game.TrackonLogout("u1");
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("k", "v");
        game.TrackMutableFlow(map);
        lastRecord("MutableFlow");
        assertFalse(records().stream().anyMatch(r -> r.has("vUsersid") && r.get("vUsersid").getAsString().equals("u1")));
    }

    @Test
    public void pushRegistersAndSchedulesLocalNotifications() throws Exception {
        game.XinGeStart();
        TestSupport.waitFor(() -> true);
        assertFalse(XGPushConfig.getToken(game).isEmpty());
        game.XGAddLocalNotification("跑", "该跑步了", "20300101", "08", "30");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> true);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("该跑步了", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        game.XGAddLocalNotification("跑", "明天", "20300102", "08", "30");
        game.XGClearLocalNotification();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
