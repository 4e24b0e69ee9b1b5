package com.dornero.android.tencent.midas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.talvetro.runningman.TestSupport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
        TestSupport.waitFor(() -> calls.contains("init"));
        calls.clear();
    }

    @After
    public void tearDown() {
        WXAPIFactory.installed = true;
    }

    /** Buys through method 64 and returns the payment screen. */
    private Activity buy() throws Exception {
        return TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", 64, calls);
    }

    private String result() throws Exception {
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void withoutWeixinOrQQItIsNotInstalled() throws Exception {
        WXAPIFactory.installed = false;
        buy();
        assertEquals("fail Weixin/QQ no install.", result());
    }

    /** WeChat's token, or with only QQ installed QQ's, then the pay URL, whose failure is the answer. */
    @Test
    public void tokenThenPayUrlWhoseFailureIsTheAnswer() throws Exception {
        Activity screen = buy();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.startNext(screen);
        String answer = result();
        assertTrue(answer, answer.startsWith("fail ServerError -1"));
        WXAPIFactory.installed = false;
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        buy();
        answer = result();
        assertTrue(answer, answer.startsWith("fail ServerError -1"));
    }

    @Test
    public void loginTimeoutFiresAfterReturnWithoutAnswer() throws Exception {
        Activity screen = buy();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MidasPay midas = (MidasPay) com.privebex.lib.plugin.PluginBridge.getInstance(null).getPlugin("pay_midas");
        midas.onPause(screen);
        midas.onResume(screen);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("fail login timeout", result());
    }
}
