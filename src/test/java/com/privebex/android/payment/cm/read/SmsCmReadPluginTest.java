/*
 * Checks the cm read plugin (method 35). A purchase shows a confirmation that is pressed, and then
 * Payment.answer, a static the test sets, decides the result: 202 fails, while 200 succeeds after
 * a second confirmation. A second test marks the game id as not ready in the cache and expects the
 * payment screen's startup to throw a RuntimeException that mentions game_id.
 */
package com.privebex.android.payment.cm.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.privebex.android.PriveBex;
import com.talvetro.runningman.TestSupport;
import com.imread.pay.Payment;
import com.privebex.lib.internal.PriveBexCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsCmReadPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startPayments(activity);
    }

    private String buy() throws Exception {
        TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", 35, calls);
        TestSupport.press("OK");
        // Only answer 200 brings up a second dialog that must be confirmed before the callback;
        // other answers go straight to the result.
        if (Payment.answer == 200) TestSupport.press("OK");
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void cmReadConfirmsThenPaysOnlyWhenItsStandInPays() throws Exception {
        assertTrue(buy().startsWith("fail"));
        Payment.answer = 200;
        try {
            assertEquals("ok", buy());
        } finally {
            // Payment.answer is static and shared, so it is restored to 202 even when the
            // assertion fails.
            Payment.answer = 202;
        }
    }

    @Test
    public void cmReadNeedsTheGameId() throws Exception {
        // Clears the readiness flag after startPayments, so the plugin sees no usable game id.
        PriveBexCache.get().put("is_game_id_ready", false);
        // A null callback is enough here, because only the screen's startup is examined, not a
        // purchase result.
        PriveBex.purchaseProduct(activity, "com.talvetro.runningman.coins_1000", 35, 1, null);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        try {
            // Builds the recorded payment screen by hand; its startup is what throws.
            TestSupport.startNext(activity);
            org.junit.Assert.fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("game_id"));
        }
    }
}
