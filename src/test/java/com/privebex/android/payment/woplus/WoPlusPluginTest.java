package com.privebex.android.payment.woplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.privebex.android.PriveBexSettings;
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
        PriveBex.initialize(activity, new PriveBexSettings("key", "secret", null), new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                calls.add("init");
            }
        });
        PriveBex.setAccountInfo(activity, new PriveBexAccount("token", "secret", "u1", "1001"));
        TestSupport.waitFor(() -> calls.contains("init"));
        calls.clear();
    }

    private String buy() throws Exception {
        PriveBex.purchaseProduct(activity, "com.talvetro.runningman.revive", 33, 1, new PriveBex.PurchaseCallback() {
            @Override
            public void onPurchaseSucceeded(String id) {
                calls.add("ok");
            }

            @Override
            public void onPurchaseFailed(String id, String msg) {
                calls.add("fail");
            }
        });
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity screen = TestSupport.startNext(activity);
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity pay = TestSupport.startNext(screen);
        assertTrue(pay.getClass().getName(), pay instanceof UnicomWoOpenPaymentMainActivity);
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void woPlusPaysOnlyWhenItsStandInPays() throws Exception {
        assertEquals("fail", buy());
        UnicomWoOpenPaymentMainActivity.resultCode = 0;
        try {
            assertEquals("ok", buy());
        } finally {
            UnicomWoOpenPaymentMainActivity.resultCode = 1;
        }
    }
}
