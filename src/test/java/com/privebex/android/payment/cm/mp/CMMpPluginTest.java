/*
 * Exercises the pay_cm plugin, which pays by text message. A purchase with method 36 shows a
 * PayConfirmationDialog; pressing OK sends an SMS through the shadow SmsManager, and the SMS's
 * sent result decides the purchase. One test delivers RESULT_OK on the sent PendingIntent and
 * confirms a second dialog. Another advances the main looper by 61 seconds with no result and
 * expects a timeout failure. A third calls shouldFilter directly to see which prices are dropped.
 */
package com.privebex.android.payment.cm.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talvetro.runningman.TestSupport;
import android.telephony.SmsManager;
import com.privebex.lib.plugin.PluginBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMMpPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startPayments(activity);
    }

    private void startBuying() throws Exception {
        TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", 36, calls);
        // The dialog appears asynchronously, so the OK press below waits until it is the latest
        // dialog and carries the expected text.
        TestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.privebex.lib.ui.PayConfirmationDialog);
        assertTrue(TestSupport.dialogText().contains("您将通过短信购买以下道具"));
        TestSupport.press("OK");
    }

    @Test
    public void smsIsSentAndItsSentResultPays() throws Exception {
        startBuying();
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658077016622", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("006042437002"));
        // Delivering the sent result by hand is what lets the plugin finish; when it is never
        // sent, the timeout path tested below runs instead.
        sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
        // A second confirmation follows the sent result before the purchase callback fires.
        TestSupport.press("OK");
        TestSupport.waitFor(() -> !calls.isEmpty());
        assertEquals("ok", calls.get(0));
    }

    @Test
    public void noSentResultInTimeIsAnError() throws Exception {
        startBuying();
        // Moves the looper clock 61 seconds forward without delivering any sent result; no real
        // time passes, yet the plugin's timeout fires.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        TestSupport.waitFor(() -> !calls.isEmpty());
        assertTrue(calls.get(0), calls.get(0).startsWith("fail sms sent result timed out"));
    }

    @Test
    public void pricesWithoutCodeOrStoppedAreFiltered() throws Exception {
        // The plugin registered by startPayments is cast to CMMpPlugin so shouldFilter can be
        // called without a purchase.
        CMMpPlugin plugin = (CMMpPlugin) PluginBridge.getInstance(null).getPlugin("pay_cm");
        java.util.HashMap<String, Object> config = new java.util.HashMap<String, Object>();
        config.put("product.price", 2.0f);
        // Only the float under product.price changes between the three calls: 2.0 is kept (false),
        // while 3.0 and 30.0 are filtered.
        assertEquals(false, plugin.shouldFilter(config));
        config.put("product.price", 3.0f);
        assertTrue(plugin.shouldFilter(config));
        config.put("product.price", 30.0f);
        assertTrue(plugin.shouldFilter(config));
    }
}
