/*
 * Robolectric tests of the payment path through method 64, each buying coins_1000 and reading the
 * payment's answer as a text from calls. The static switches WXAPIFactory.installed and
 * UnipayPlugAPI.answer choose whether WeChat is present and how the Midas step answers: 2 is seen
 * as "fail user cancel" and 0 as "ok". tearDown sets them back to installed and 2 for the next
 * test.
 */
package com.dornero.android.tencent.midas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.talvetro.runningman.TestSupport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MidasPayTest {
    private Activity activity;
    /**
     * Shared by the SDK callbacks and the test: the initializer adds "init", TestSupport.purchase
     * is given the list, and result reads payment answers from it.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Skynet.initialize(activity, new SkynetSettings("key", "secret"), new Skynet.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                calls.add("init");
            }

            @Override
            public void onUserLoggedIn(com.dornero.android.SkynetUser user) {
            }
        }, false);
        PriveBex.setAccountInfo(activity, new PriveBexAccount("token", "secret", "u1", "1001"));
        // Waits for the initializer's "init", then clears calls, so the first entry a test reads
        // is a payment answer.
        TestSupport.waitFor(() -> calls.contains("init"));
        calls.clear();
    }

    @After
    public void tearDown() {
        // Resets the switches the tests change, so the next test starts with WeChat installed and
        // Midas answering 2.
        WXAPIFactory.installed = true;
        UnipayPlugAPI.answer = 2;
    }

    /** Buys through method 64 and returns the payment screen. */
    private Activity buy() throws Exception {
        return TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", 64, calls);
    }

    private String result() throws Exception {
        // Waits until something is recorded and takes the oldest entry, so answers are read in
        // arrival order.
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void withoutWeixinOrQQItIsNotInstalled() throws Exception {
        // With WeChat off and no QQ package installed, the payment fails with the not-installed
        // text.
        WXAPIFactory.installed = false;
        buy();
        assertEquals("fail Weixin/QQ no install.", result());
    }

    /** Buys through method 64 with WeChat, whose sign-in screen the app starts, and returns the answer. */
    private String buyWithWeixin() throws Exception {
        Activity screen = buy();
        // The payment starts a sign-in activity; once one is recorded, startNext launches it from
        // the payment screen.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.startNext(screen);
        return result();
    }

    /** WeChat's token, or with only QQ installed QQ's, then the pay URL, then Midas: unpaid, then paid by the test. */
    @Test
    public void tokenThenPayUrlThenMidas() throws Exception {
        // With the default answer 2, Midas reports no payment, seen as "fail user cancel".
        assertEquals("fail user cancel", buyWithWeixin());
        // Answer 0 counts as paid, so the same path now ends in "ok".
        UnipayPlugAPI.answer = 0;
        assertEquals("ok", buyWithWeixin());
        // With WeChat off and QQ added to the shadow package manager, the token comes from QQ
        // instead.
        WXAPIFactory.installed = false;
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        UnipayPlugAPI.answer = 2;
        // Only buy and result here; no started screen is launched by hand on this path.
        buy();
        assertEquals("fail user cancel", result());
        UnipayPlugAPI.answer = 0;
        // the pay URL's query keeps a name's "#" (and the values after it)
        com.privebex.android.payment.frame.PaymentPlugin.getInstance().findItemByIdentifier("com.talvetro.runningman.coins_1000").product.name = "金币#1";
        buy();
        assertEquals("ok", result());
    }

    @Test
    public void loginTimeoutFiresAfterReturnWithoutAnswer() throws Exception {
        Activity screen = buy();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Fetches the plugin from the shared PluginBridge to drive its lifecycle directly.
        MidasPay midas = (MidasPay) com.privebex.lib.plugin.PluginBridge.getInstance(null).getPlugin("pay_midas");
        // A pause and resume with no sign-in answer in between stands for the player coming back
        // from the sign-in screen without one.
        midas.onPause(screen);
        midas.onResume(screen);
        // Advancing the main looper by 3 seconds runs the pending timeout, which records "fail
        // login timeout".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("fail login timeout", result());
    }
}
