/*
 * Checks the SDK's start-up contract under Robolectric. Calls made before initialization throw
 * IllegalStateException. Once the completion callback has fired, the shared cache holds the
 * settings, the game id and the current activity, and the strings and plugin set are in place.
 * setUp builds a fresh activity before each test, and initialize() waits until the callback has
 * put "init" into calls, so the assertions never run ahead of the SDK reporting completion.
 */
package com.privebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.privebex.android.standard.StandardPlugin;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.talvetro.runningman.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriveBexTest {
    private Activity activity;
    /**
     * Callback log: the completion listener appends "init" here, and initialize() polls it.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built so every test begins from the same shared state;
        // callsBeforeInitializeThrow relies on the SDK not being initialized at this point.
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
        // Completion is reported through the callback rather than on return, so the cache is read
        // only after "init" has been recorded.
        TestSupport.waitFor(() -> calls.contains("init"));
    }

    @Test
    public void callsBeforeInitializeThrow() {
        assertFalse(PriveBex.isSdkInitCompleted());
        try {
            // Both a plain read (sound status) and a call taking an activity must refuse; fail()
            // is reached only when no exception is thrown.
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
        // The game id is not among the values passed to initialize, so initialization itself must
        // fill it in; is_game_id_ready marks it as usable.
        assertEquals("1001", cache.get("game_id"));
        assertEquals(Boolean.TRUE, cache.get("is_game_id_ready"));
        assertEquals(activity, cache.getCurrentActivity());
        assertEquals("确定", StandardPlugin.getInstance().getString("confirm"));
        assertFalse(PriveBex.isOperaterVersion());
        assertEquals(PriveBex.SOUND_STATUS_LAST_SET, PriveBex.getSoundStatus());
        // pay_ct must not be among the plugins once initialization has run.
        assertFalse(PluginBridge.getInstance(null).hasPlugin("pay_ct"));
    }
}
