/*
 * Checks the woplus plugin (method 33). The payment screen starts UnicomWoOpenPaymentMainActivity,
 * whose static resultCode decides the result: 1 fails the purchase and 0 makes it succeed. The
 * finally block restores 1 for other tests.
 */
package com.privebex.android.payment.woplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talvetro.runningman.TestSupport;
import com.unicom.woopenchannelsmspayment.UnicomWoOpenPaymentMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WoPlusPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startPayments(activity);
    }

    private String buy() throws Exception {
        Activity screen = TestSupport.purchase(activity, "com.talvetro.runningman.revive", 33, calls);
        // The second activity is started from the payment screen, not from the test's activity, so
        // the screen's shadow is polled.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity pay = TestSupport.startNext(screen);
        // The class name becomes the failure message if a different activity was started.
        assertTrue(pay.getClass().getName(), pay instanceof UnicomWoOpenPaymentMainActivity);
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void woPlusPaysOnlyWhenItsStandInPays() throws Exception {
        assertTrue(buy().startsWith("fail"));
        UnicomWoOpenPaymentMainActivity.resultCode = 0;
        try {
            assertEquals("ok", buy());
        } finally {
            UnicomWoOpenPaymentMainActivity.resultCode = 1;
        }
    }
}
