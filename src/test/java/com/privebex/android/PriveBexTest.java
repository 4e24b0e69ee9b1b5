package com.privebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privebex.android.standard.StandardPlugin;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.plugin.PluginBridge;
import com.talvetro.runningman.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriveBexTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initialize() throws Exception {
        PriveBex.initialize(activity, new PriveBexSettings("key", "secret", "talvetro_test"), new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                calls.add("init");
            }
        });
        TestSupport.waitFor(() -> calls.contains("init"));
    }

    @Test
    public void callsBeforeInitializeThrow() {
        assertFalse(PriveBex.isSdkInitCompleted());
        try {
            PriveBex.getSoundStatus();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            PriveBex.setAccountInfo(activity, new PriveBexAccount("t", "s", "u", "g"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void initializeStoresSettingsAndInitialisesPlugins() throws Exception {
        initialize();
        assertTrue(PriveBex.isSdkInitCompleted());
        PriveBexCache cache = PriveBexCache.get();
        assertEquals("key", cache.get("consumer_key"));
        assertEquals("1001", cache.get("game_id"));
        assertEquals(Boolean.TRUE, cache.get("is_game_id_ready"));
        assertEquals(activity, cache.getCurrentActivity());
        assertEquals("确定", StandardPlugin.getInstance().getString("confirm"));
        assertFalse(PriveBex.isOperaterVersion());
        assertEquals(PriveBex.SOUND_STATUS_LAST_SET, PriveBex.getSoundStatus());
        assertFalse(PluginBridge.getInstance(null).hasPlugin("pay_ct"));
    }

    private void exit(int button) throws Exception {
        PriveBex.showExit(activity, new PriveBex.ExitCallback() {
            @Override
            public void onExitConfirmed() {
                calls.add("confirmed");
            }

            @Override
            public void onExitCanceled() {
                calls.add("canceled");
            }
        });
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        TestSupport.waitFor(() -> calls.size() > 1);
        ShadowAlertDialog.reset();
    }

    @Test
    public void exitConfirmedOrCanceled() throws Exception {
        initialize();
        exit(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("canceled", calls.get(1));
        calls.remove(1);
        exit(DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirmed", calls.get(1));
    }

    @Test
    public void requestAnswersTextOrServerError() throws Exception {
        initialize();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel", "talvetro_test");
        Object notice = RequestExecutor.makeBlockRequest("GET", "get_ldb_notice", params, 0, null);
        assertTrue(notice.toString().contains("公告"));
        params.put("channel", "other");
        Object error = RequestExecutor.makeBlockRequest("GET", "get_ldb_notice", params, 0, null);
        assertTrue(error instanceof ServerError);
        assertEquals(404, ((ServerError) error).err_code);
        assertNotNull(((ServerError) error).err_detail);
    }
}
