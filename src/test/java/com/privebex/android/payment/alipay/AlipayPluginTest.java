/*
 * Drives a purchase through the Alipay plugin and checks that the payment's answer decides the
 * outcome. The payment prediction leaves out method 31 until a package named
 * com.eg.android.AlipayGphone is installed in the shadow package manager; after that the
 * prediction picks 31 and a purchase runs through it. PayTask.answer is a static the test sets:
 * with "6001" the purchase fails and reports that status, with "9000" it succeeds. The finally
 * block restores "6001" so other tests see the same starting value.
 */
package com.privebex.android.payment.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.talvetro.runningman.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startPayments(activity);
    }

    private String buy() throws Exception {
        // -1 names no method, so the method comes from the prediction checked in the test.
        TestSupport.purchase(activity, "com.talvetro.runningman.revive", -1, calls);
        TestSupport.waitFor(() -> !calls.isEmpty());
        // Removes the oldest result so the next buy() waits for a fresh one instead of seeing this
        // one again.
        return calls.remove(0);
    }

    @Test
    public void alipayPaysOnlyWhenItsStandInPays() throws Exception {
        String before = TestSupport.predictedPayment("com.talvetro.runningman.revive");
        assertFalse(before, before.contains("\"method_id\":31"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        assertTrue(TestSupport.predictedPayment("com.talvetro.runningman.revive").contains("\"method_id\":31"));
        assertTrue(buy().startsWith("fail resultStatus: 6001"));
        PayTask.answer = "9000";
        try {
            assertEquals("ok", buy());
        } finally {
            PayTask.answer = "6001";
        }
    }
}
