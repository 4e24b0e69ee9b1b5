/*
 * Checks that the tencent_sms plugin (method 29) follows the SIM operator. With the default
 * operator a purchase fails with the cmcc cancel message; after operator 46003 is set on the
 * shadow TelephonyManager it fails on the ct path. With TencentUnipayAPI.paid set, the purchase
 * succeeds. The finally block puts the static back to false for other tests.
 */
package com.privebex.android.payment.tencent_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talvetro.runningman.TestSupport;
import com.tencent.unipay.offline.TencentUnipayAPI;
import android.telephony.TelephonyManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TencentSmsPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startPayments(activity);
    }

    private String buy() throws Exception {
        TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", 29, calls);
        TestSupport.waitFor(() -> !calls.isEmpty());
        // Removes the result so each buy() waits for its own.
        return calls.remove(0);
    }

    @Test
    public void smsPaymentGoesByTheSimOperator() throws Exception {
        String unpaid = buy();
        assertTrue(unpaid, unpaid.startsWith("fail tencent_sms cmcc pay cancel"));
        // Changing only the operator string moves the next purchase from the cmcc message to the
        // ct one.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        assertTrue(buy().startsWith("fail tencent_sms ct pay"));
        TencentUnipayAPI.paid = true;
        try {
            assertEquals("ok", buy());
        } finally {
            TencentUnipayAPI.paid = false;
        }
    }
}
