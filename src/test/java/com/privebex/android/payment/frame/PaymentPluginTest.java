package com.privebex.android.payment.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.privebex.android.PriveBexSettings;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.talvetro.runningman.TestPay;
import com.talvetro.runningman.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {
    static final String UNLOCK = "com.talvetro.runningman.unlock_all";
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriveBex.initialize(activity, new PriveBexSettings("key", "secret", "talvetro_test"), new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                calls.add("init");
            }
        });
        PriveBex.setAccountInfo(activity, new PriveBexAccount("token", "secret", "u1", "1001"));
        PaymentMethod method = new PaymentMethod();
        method.id = 90;
        method.pluginName = "pay_test";
        method.description = "test";
        PriveBex.registerPaymentPlugin(activity, TestPay.class, method);
        TestSupport.waitFor(() -> calls.contains("init"));
        calls.clear();
    }

    private final PriveBex.PurchaseCallback purchase = new PriveBex.PurchaseCallback() {
        @Override
        public void onPurchaseSucceeded(String id) {
            calls.add("ok " + id);
        }

        @Override
        public void onPurchaseFailed(String id, String msg) {
            calls.add("fail " + id + " " + msg);
        }
    };

    private Activity nextActivity() throws Exception {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return TestSupport.startNext(activity);
    }

    @Test
    public void purchaseRunsThroughPaymentScreenAndPlugin() throws Exception {
        assertFalse(PriveBex.isProductPurchased(UNLOCK));
        PriveBex.purchaseProduct(activity, UNLOCK, 90, 1, purchase);
        Activity screen = nextActivity();
        assertTrue(screen instanceof PriveBexActivity);
        Intent intent = screen.getIntent();
        assertEquals(90, intent.getIntExtra("method", 0));
        assertEquals(1, intent.getIntExtra("methods_count", 0));
        assertEquals(1, intent.getIntExtra("show_type", 0));
        TestSupport.waitFor(() -> !calls.isEmpty());
        assertEquals("ok " + UNLOCK, calls.get(0));
        assertTrue(screen.isFinishing());
        assertEquals("解锁全部角色", TestPay.lastParams.get("name"));
        TestSupport.waitFor(() -> sdkserver.SdkServer.orders.values().stream().anyMatch(o -> o.has("paid")
                && "true".equals(o.get("paid").getAsString()) && "101".equals(o.get("product_id").getAsString())));
        assertTrue(PriveBex.isProductPurchased(UNLOCK));
    }

    @Test
    public void failedPaymentAndUnknownProductReachTheCallback() throws Exception {
        TestPay.answer = PluginResult.Status.CANCEL;
        try {
            PriveBex.purchaseProduct(activity, "com.talvetro.runningman.revive", 90, 1, purchase);
            nextActivity();
            TestSupport.waitFor(() -> !calls.isEmpty());
            assertTrue(calls.get(0).startsWith("fail com.talvetro.runningman.revive"));
        } finally {
            TestPay.answer = PluginResult.Status.OK;
        }
        PriveBex.purchaseProduct(activity, "no.such.product", PriveBex.PAY_AFTER_CREATED, purchase);
        TestSupport.waitFor(() -> calls.size() > 1);
        assertTrue(calls.get(1).startsWith("fail no.such.product"));
        assertFalse(PriveBex.isProductPurchased("com.talvetro.runningman.revive"));
    }

    @Test
    public void chargePageShowsMethodsAndBalance() throws Exception {
        PriveBex.showChargePage(6.0f, "充值 6 元", "extra", "s1", PriveBex.PAY_BEFORE_CREATED, new PriveBex.ChargeCallback() {
            @Override
            public void onChargePageFinished() {
                calls.add("finished");
            }

            @Override
            public void onOrderCreated(String extral_info, String server_id, String order_id) {
                calls.add("order " + order_id);
            }
        });
        TestSupport.waitFor(() -> PriveBexCacheHolder.currentActivity() != null && shadowOf(PriveBexCacheHolder.currentActivity()).peekNextStartedActivity() != null);
        Activity screen = TestSupport.startNext(PriveBexCacheHolder.currentActivity());
        assertEquals(2, screen.getIntent().getIntExtra("show_type", 0));
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)));
        Dialog list = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)).findFirst().get();
        List<String> texts = new ArrayList<String>();
        collectTexts(list.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("支付宝") && texts.contains("微信支付") && texts.contains("0.00") && texts.contains("6.00"));
        ((android.app.AlertDialog) list).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> calls.contains("finished"));
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void redeemDialogRedeemsKnownCodeOnce() throws Exception {
        PriveBex.showRedeemView(activity, new PriveBex.RedeemListener() {
            @Override
            public void onRedeemSucceed(String msg) {
                calls.add("ok " + msg);
            }

            @Override
            public void onRedeemFail(String msg) {
                calls.add("fail");
            }
        });
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        submit(dialog, "SHORT");
        assertEquals("兑换码长度最小为8位", ShadowToast.getTextOfLatestToast());
        submit(dialog, "UNKNOWN123");
        TestSupport.waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        submit(dialog, "RUNMAN2014");
        TestSupport.waitFor(() -> !calls.isEmpty());
        assertEquals("ok com.talvetro.runningman.revive", calls.get(0));
        PriveBex.getRedeemResult(activity, "RUNMAN2014", null);
        TestSupport.waitFor(() -> "兑换码已使用或已过期".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(Dialog dialog, String code) throws Exception {
        List<View> views = new ArrayList<View>();
        collectViews(dialog.getWindow().getDecorView(), views);
        for (View v : views) if (v instanceof EditText) ((EditText) v).setText(code);
        for (View v : views) if (v instanceof Button && "兑换".equals(((Button) v).getText().toString())) v.performClick();
        TestSupport.waitFor(() -> true);
    }

    public static void collectViews(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void predictGivensAndProductInfoAnswerFromData() throws Exception {
        List<String> answers = new ArrayList<String>();
        PriveBex.getPredictPayment(UNLOCK, new PriveBex.PaymentListener() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail");
            }
        });
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertTrue(new JSONObject(answers.get(0)).getJSONObject(UNLOCK).getInt("method_id") > 0);
        assertTrue(PriveBex.getGivensForProduct("com.talvetro.runningman.coins_1000").contains("体力"));
        assertEquals("[]", PriveBex.getGivensForProduct(UNLOCK));
        List<PriveBex.Product> products = new ArrayList<PriveBex.Product>();
        PriveBex.getProductInfoByIdentifier(UNLOCK, new PriveBex.ProductListener() {
            @Override
            public void onGetProductInfoSuccessed(PriveBex.Product product) {
                products.add(product);
            }

            @Override
            public void onGetProductInfoFail(String msg) {
            }
        });
        TestSupport.waitFor(() -> !products.isEmpty());
        assertEquals(6.0f, products.get(0).price, 0.001);
        assertNotNull(products.get(0).name);
    }
}
