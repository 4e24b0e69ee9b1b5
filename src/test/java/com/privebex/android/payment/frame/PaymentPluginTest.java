/*
 * Tests the payment frame end to end with TestPay, registered under method 90 and plugin name
 * pay_test. purchaseProduct starts a PriveBexActivity, which runs the plugin, reports through
 * PurchaseCallback into calls, and records the order on the in-process SdkServer. setUp
 * initializes the SDK, sets an account and registers the plugin, waits for the init callback and
 * then empties calls, so each test sees only its own results. Other tests cover bad screen
 * arguments, ordering without an account, the charge centre's dialogs (show_type 2) and product
 * lookup from data.
 */
package com.privebex.android.payment.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexAccount;
import com.privebex.android.PriveBexSettings;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.talvetro.runningman.TestPay;
import com.talvetro.runningman.TestSupport;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {
    /**
     * The server records this product as product_id "101", as the order check in the first test
     * shows.
     */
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
        // Gives purchases a signed-in user; orderFirstWithoutAccountFailsOnce later removes
        // user_id to test the opposite case.
        PriveBex.setAccountInfo(activity, new PriveBexAccount("token", "secret", "u1", "1001"));
        PaymentMethod method = new PaymentMethod();
        method.id = 90;
        method.pluginName = "pay_test";
        method.description = "test";
        // Ties TestPay to method 90, which purchaseRunsThroughPaymentScreenAndPlugin then requests
        // by id.
        PriveBex.registerPaymentPlugin(activity, TestPay.class, method);
        TestSupport.waitFor(() -> calls.contains("init"));
        // Drops "init" so that calls.get(0) in each test is the first purchase or charge result.
        calls.clear();
    }

    /**
     * Results are logged as "ok <id>" or "fail <id> <msg>", the exact strings the tests compare.
     */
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

    /**
     * Robolectric only records startActivity calls, so the recorded intent is waited for and then
     * built into a running activity.
     */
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
        // The screen receives the chosen method, the number of methods offered and show_type 1;
        // the charge centre uses show_type 2.
        assertEquals(90, intent.getIntExtra("method", 0));
        assertEquals(1, intent.getIntExtra("methods_count", 0));
        assertEquals(1, intent.getIntExtra("show_type", 0));
        TestSupport.waitFor(() -> !calls.isEmpty());
        assertEquals("ok " + UNLOCK, calls.get(0));
        // After reporting success, the screen finishes itself.
        assertTrue(screen.isFinishing());
        // TestPay received the product's display name, so purchase parameters reach the plugin.
        assertEquals("解锁全部角色", TestPay.lastParams.get("name"));
        // The server may lag behind the success callback, so this waits until some order for
        // product 101 carries paid=true.
        TestSupport.waitFor(() -> sdkserver.SdkServer.orders.values().stream().anyMatch(o -> o.has("paid")
                && "true".equals(o.get("paid").getAsString()) && "101".equals(o.get("product_id").getAsString())));
        // The product now counts as bought, the reverse of the first assertion.
        assertTrue(PriveBex.isProductPurchased(UNLOCK));
    }

    /** A screen started without a method, or with one that payment_config.xml lacks, ends without paying. */
    @Test
    public void screenWithBadArgumentsEnds() throws Exception {
        Intent noMethod = new Intent(activity, PriveBexActivity.class).putExtra("identifier", UNLOCK);
        // setup() runs create, start and resume, so isFinishing is checked only after the screen
        // has handled its extras.
        assertTrue(Robolectric.buildActivity(PriveBexActivity.class, noMethod).setup().get().isFinishing());
        // new Intent(noMethod) copies the component and identifier, so only the method and count
        // extras differ.
        Intent unknown = new Intent(noMethod).putExtra("method", 999).putExtra("methods_count", 1);
        assertTrue(Robolectric.buildActivity(PriveBexActivity.class, unknown).setup().get().isFinishing());
        assertFalse(PriveBex.isProductPurchased(UNLOCK));
    }

    /** Without a signed-in account an order made first is refused once, and no order is made. */
    @Test
    public void orderFirstWithoutAccountFailsOnce() throws Exception {
        // Removing user_id leaves the SDK with no signed-in account.
        com.privebex.lib.internal.PriveBexCache.get().put("user_id", null);
        int orders = sdkserver.SdkServer.orders.size();
        // This overload takes no method id; PAY_BEFORE_CREATED asks for the order to be created
        // first, which is the path under test.
        PriveBex.purchaseProduct(activity, UNLOCK, PriveBex.PAY_BEFORE_CREATED, purchase);
        nextActivity();
        TestSupport.waitFor(() -> !calls.isEmpty());
        // Gives any second callback or server order time to arrive, so the two counts below catch
        // duplicates as well as missing failures.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(calls.toString(), 1, calls.size());
        // An unchanged order count shows that nothing was created on the server without an
        // account.
        assertEquals(orders, sdkserver.SdkServer.orders.size());
    }

    /**
     * Only the end of the charge page is logged, as "finished"; created orders are checked on the
     * server instead.
     */
    private final PriveBex.ChargeCallback charge = new PriveBex.ChargeCallback() {
        @Override
        public void onChargePageFinished() {
            calls.add("finished");
        }

        @Override
        public void onOrderCreated(String extral_info, String server_id, String order_id) {
        }
    };

    /** The charge centre's list (or last-payment) dialog that shows, or null. */
    private static Dialog chargeDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so wait dialogs are excluded explicitly; the
            // loop keeps the last match, which is the newest showing one.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) found = d;
        }
        return found;
    }

    private static String texts(Dialog dialog) {
        List<View> views = new ArrayList<View>();
        TestSupport.collectViews(dialog.getWindow().getDecorView(), views);
        StringBuilder out = new StringBuilder();
        // Joins the visible TextViews in tree order, each followed by '|', so assertions can match
        // neighbouring labels such as "|0.00|6.00|".
        for (View v : views) if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        return out.toString();
    }

    private static void press(Dialog dialog, String text) throws Exception {
        List<View> views = new ArrayList<View>();
        TestSupport.collectViews(dialog.getWindow().getDecorView(), views);
        // Clicks every Button whose text matches exactly, shown or not, and then lets queued work
        // run.
        for (View v : views) if (v instanceof Button && text.equals(((Button) v).getText().toString())) v.performClick();
        TestSupport.waitFor(() -> true);
    }

    private Activity startChargeScreen() throws Exception {
        // The charge page is started from the cache's current activity, not from this test's
        // activity, so the recorded intent is looked for there.
        TestSupport.waitFor(() -> PriveBexCacheHolder.currentActivity() != null && shadowOf(PriveBexCacheHolder.currentActivity()).peekNextStartedActivity() != null);
        Activity screen = TestSupport.startNext(PriveBexCacheHolder.currentActivity());
        // show_type 2 marks the charge centre; a single purchase uses 1.
        assertEquals(2, screen.getIntent().getIntExtra("show_type", 0));
        TestSupport.waitFor(() -> chargeDialog() != null);
        return screen;
    }

    /** A paid charge leaves the list up (balance asked again, no wait dialog) for the next one; closing reports the end. */
    @Test
    public void chargeCentreStaysOpenForFurtherChargesUntilClosed() throws Exception {
        // The first form passes an amount of 6.0 and shows the list dialog with both methods and
        // both amounts.
        PriveBex.showChargePage(6.0f, "充值 6 元", "extra", "s1", PriveBex.PAY_BEFORE_CREATED, charge);
        Activity screen = startChargeScreen();
        Dialog list = chargeDialog();
        assertTrue(texts(list), texts(list).contains("|支付宝|微信支付|") && texts(list).contains("|0.00|6.00|"));
        // Balance requests and orders are counted before paying, so the later waits look for
        // growth from these values.
        long balances = TestSupport.requests("payments/balance");
        int orders = sdkserver.SdkServer.orders.size();
        PayTask.answer = "9000";
        try {
            press(list, "支付宝");
            // After a paid charge the page asks for the balance again, and that new request is
            // what shows the charge has completed.
            TestSupport.waitFor(() -> TestSupport.requests("payments/balance") > balances);
        } finally {
            // PayTask.answer is static, so the failing default is restored even when the wait
            // throws.
            PayTask.answer = "6001";
        }
        // After the charge the list is still up, and no ProgressDialog covers it.
        assertTrue(list.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The second press runs with the failing answer and still creates an order, so the count
        // reaches orders + 2.
        press(list, "支付宝");
        TestSupport.waitFor(() -> sdkserver.SdkServer.orders.size() == orders + 2);
        assertFalse(calls.contains("finished"));
        // Only closing the list ends the page and reports finished; charges alone never do.
        press(list, "关闭");
        TestSupport.waitFor(() -> calls.contains("finished"));
        assertTrue(screen.isFinishing());

        // Without an amount, the page shows the last-payment dialog: the method used before, a
        // button leading to the full list, and close.
        PriveBex.showChargePage("extra", "s1", PriveBex.PAY_BEFORE_CREATED, charge);
        startChargeScreen();
        Dialog last = chargeDialog();
        assertTrue(texts(last), texts(last).contains("|支付宝|其他支付方式|关闭|") && !texts(last).contains("微信支付"));
        // Types the amount 6 into the empty field before paying; this becomes the third order,
        // orders + 3.
        TestSupport.type("6");
        press(last, "支付宝");
        TestSupport.waitFor(() -> sdkserver.SdkServer.orders.size() == orders + 3);
        // The last-payment dialog also stays up after a charge.
        assertTrue(last.isShowing());
        press(last, "其他支付方式");
        // The second button replaces that dialog with a new list dialog that again offers every
        // method.
        TestSupport.waitFor(() -> chargeDialog() != null && chargeDialog() != last);
        assertTrue(texts(chargeDialog()).contains("|支付宝|微信支付|"));
    }

    @Test
    public void predictAndProductInfoAnswerFromData() throws Exception {
        // The prediction JSON is keyed by the identifier and names a positive method_id for it.
        assertTrue(new JSONObject(TestSupport.predictedPayment(UNLOCK)).getJSONObject(UNLOCK).getInt("method_id") > 0);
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
        // The lookup is answered from product data, which gives this product a price of 6.0.
        assertEquals(6.0f, products.get(0).price, 0.001);
        assertNotNull(products.get(0).name);
    }
}
