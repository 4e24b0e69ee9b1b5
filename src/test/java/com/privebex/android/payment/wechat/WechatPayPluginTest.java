/*
 * Runs a purchase through WeChat pay. setUp installs a package named com.tencent.mm, so the
 * automatic choice (-1) becomes method 79. The plugin hands a PayReq to WXAPIFactory, and the
 * answer arrives as a WXPayEntryActivity started on the application; the test builds that activity
 * and waits for the callback. WXAPIFactory.payAnswer is static: ERR_USER_CANCEL yields the failure
 * message, ERR_OK yields success, and the value is reset afterwards.
 */
package com.privebex.android.payment.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.talvetro.runningman.TestSupport;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatPayPluginTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed before startPayments, so the package is present when the payment methods are
        // set up.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        TestSupport.startPayments(activity);
    }

    private String buy() throws Exception {
        Activity screen = TestSupport.purchase(activity, "com.talvetro.runningman.coins_1000", -1, calls);
        assertEquals(79, screen.getIntent().getIntExtra("method", 0));
        // The entry activity is started from the application context, so the application's shadow
        // records it, not the test activity's.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity answer = TestSupport.startNext(activity);
        assertEquals("WXPayEntryActivity", answer.getClass().getSimpleName());
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void wechatPayAnswerReachesThePurchase() throws Exception {
        assertEquals("fail 购买失败", buy());
        // The last request sent carries the partner id and a prepay id for the order; the first
        // buy() has already produced one.
        PayReq req = (PayReq) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        assertEquals("1000000001", req.partnerId);
        assertTrue(req.prepayId.startsWith("wxP"));
        WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_OK;
        try {
            assertEquals("ok", buy());
        } finally {
            WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
    }
}
