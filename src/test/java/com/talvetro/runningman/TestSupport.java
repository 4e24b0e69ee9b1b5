/*
 * Runs the app's payment flows under Robolectric. reset clears the SDKs' static fields by
 * reflection, and startPayments and purchase drive the PriveBex SDK. The remaining helpers find,
 * read, type into and press the views of whichever dialog is on top. Every wait goes through
 * waitFor, which advances both Robolectric's main-looper clock and real time, so callbacks that
 * background threads post get to run. The helpers share Robolectric's records of started
 * activities and shown dialogs, and the request list of sdkserver.SdkServer. startPayments returns
 * only after the SDK's init callback has fired, so later calls see an initialized SDK with the
 * account set.
 */
package com.talvetro.runningman;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers for the tests: the SDKs' singletons outlive one test, and their work is asynchronous. */
public class TestSupport {
    /** Clears the static state that the SDKs keep, so each test starts as a new process does. */
    public static void reset() throws Exception {
        sdkserver.SdkServer.start();
        // Each row is a fully qualified class name and the name of one of its static fields;
        // clearing them drops objects an earlier test left behind in the same JVM.
        String[][] fields = {
                {"com.privebex.android.PriveBex", "sApiHandler"},
                {"com.privebex.android.PriveBex", "sHasInitializingDone"},
                {"com.privebex.lib.internal.PriveBexCache", "instance"},
                {"com.privebex.lib.plugin.PluginBridge", "instance"},
                {"com.privebex.android.standard.StandardPlugin", "instance"},
                {"com.privebex.android.payment.frame.PaymentPlugin", "instance"},
                {"com.privebex.android.payment.redeem.RedeemPlugin", "instance"},
                {"com.privebex.android.payment.frame.bean.ChargeWrapper", "chargeWrapper"},
                {"com.privebex.android.payment.cm.mp.CmConfigManager", "reader"},
                {"com.s1.lib.internal.ConfigManager", "instance"},
                {"com.dornero.android.weixin.WeixinPlugin", "instance"},
                {"com.dornero.android.user.tencent.TencentUserPlugin", "tencentSession"},
        };
        // A class that isn't on the test classpath is skipped, so a missing SDK doesn't fail the
        // reset; a listed field that is absent from a present class still throws
        // NoSuchFieldException from getDeclaredField.
        for (String[] f : fields) {
            Class<?> cls;
            try {
                cls = Class.forName(f[0]);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Field field = cls.getDeclaredField(f[1]);
            field.setAccessible(true);
            // Field.set rejects null for a primitive, so boolean fields get false and every other
            // field null; the list therefore holds only boolean and reference fields.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /**
     * Starts the activity that the app asked for next, as Android would, or returns null. One
     * that from started for a result and that finishes at once hands its result back to from.
     */
    public static android.app.Activity startNext(android.app.Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the application's queue, so each started
        // activity is launched here at most once.
        android.content.Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        // The for-result record is dropped only when it is the very same Intent object, compared
        // by identity, so the activity's own queue stays in step with the application's.
        if (request != null && request.intent == next) shadowOf(from).getNextStartedActivityForResult();
        Class<? extends android.app.Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        // setup() runs the new activity through create, start, resume and visible, so a child that
        // finishes in onCreate is already finishing here.
        android.app.Activity child = org.robolectric.Robolectric.buildActivity(cls, next).setup().get();
        // Android's plain startActivity is startActivityForResult with request code -1, so a
        // negative code means no result is expected and none is delivered.
        if (request != null && request.intent == next && request.requestCode >= 0 && child.isFinishing()) {
            // receiveResult hands the child's result code and data to from's onActivityResult.
            shadowOf(from).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        return child;
    }

    /** Starts the payment SDK on the activity with a signed-in account, as the game does. */
    public static void startPayments(android.app.Activity activity) throws Exception {
        // The list lets the anonymous callback report back, since a local it captures must be
        // effectively final.
        final java.util.List<String> done = new java.util.ArrayList<String>();
        com.privebex.android.PriveBex.initialize(activity, new com.privebex.android.PriveBexSettings("key", "secret", null),
                new com.privebex.android.PriveBex.SkynetInterface() {
                    @Override
                    public void onSdkInitializeCompleted() {
                        done.add("init");
                    }
                });
        // The account is set right after initialize, without waiting for the init callback first.
        com.privebex.android.PriveBex.setAccountInfo(activity, new com.privebex.android.PriveBexAccount("token", "secret", "u1", "1001"));
        // Blocks until onSdkInitializeCompleted has run, or throws after 10 s.
        waitFor(() -> !done.isEmpty());
    }

    /** A purchase callback that adds "ok" or "fail " and the message to calls. */
    public static com.privebex.android.PriveBex.PurchaseCallback recorder(final java.util.List<String> calls) {
        return new com.privebex.android.PriveBex.PurchaseCallback() {
            @Override
            public void onPurchaseSucceeded(String id) {
                calls.add("ok");
            }

            @Override
            public void onPurchaseFailed(String id, String msg) {
                calls.add("fail " + msg);
            }
        };
    }

    /** Buys the product with the method (-1: as predicted) from activity and starts its payment screen. */
    public static android.app.Activity purchase(android.app.Activity activity, String identifier, int methodId,
                                                java.util.List<String> calls) throws Exception {
        // -1 selects the overload that takes PAY_AFTER_CREATED instead of a method id; any other
        // value goes to the five-argument overload with the fixed 1 as it stands.
        if (methodId == -1) {
            com.privebex.android.PriveBex.purchaseProduct(activity, identifier, com.privebex.android.PriveBex.PAY_AFTER_CREATED, recorder(calls));
        } else {
            com.privebex.android.PriveBex.purchaseProduct(activity, identifier, methodId, 1, recorder(calls));
        }
        // peekNextStartedActivity doesn't consume the intent, so startNext still finds it on the
        // application's queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return startNext(activity);
    }

    /** The dialog on top: the one shown last of those that still show, or null. */
    private static android.app.Dialog topDialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in getShownDialogs, so the list is walked from newest to oldest
        // and the first one still showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The views of the dialog on top, once one shows. */
    public static java.util.List<android.view.View> dialogViews() throws Exception {
        // Throws AssertionError after 10 s when no dialog shows; the lookup is repeated after the
        // wait, since the dialog may have appeared only during it.
        waitFor(() -> topDialog() != null);
        java.util.List<android.view.View> views = new java.util.ArrayList<android.view.View>();
        collectViews(topDialog().getWindow().getDecorView(), views);
        return views;
    }

    /**
     * Depth-first, parent before its children in child order, which gives type its field order and
     * dialogText its line order.
     */
    public static void collectViews(android.view.View v, java.util.List<android.view.View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectViews(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts that the dialog on top shows, one a line. */
    public static String dialogText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (android.view.View v : dialogViews()) {
            // Buttons and EditTexts are TextViews in Android, so their labels and contents appear
            // here too; hidden views are left out.
            if (v instanceof android.widget.TextView && v.isShown()) text.append(((android.widget.TextView) v).getText()).append('\n');
        }
        return text.toString();
    }

    private static android.view.View button(String text) throws Exception {
        // Returning null at once when no dialog shows keeps press's polling loop from waiting
        // inside dialogViews as well.
        if (topDialog() == null) return null;
        for (android.view.View v : dialogViews()) {
            if (v instanceof android.widget.Button && v.isShown() && text.equals(((android.widget.Button) v).getText().toString())) return v;
        }
        return null;
    }

    /** Presses the button with the text in the dialog on top, once it shows one. */
    public static void press(String text) throws Exception {
        // BooleanSupplier can't throw checked exceptions, so a failure inside button is rethrown
        // unchecked.
        waitFor(() -> {
            try {
                return button(text) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Looked up again because the earlier result was discarded; the dialog is the same one,
        // since nothing ran in between.
        button(text).performClick();
        // The condition holds at once, so this only runs the final idle and lets the work posted
        // by the click run before press returns.
        waitFor(() -> true);
    }

    /** Types the texts into the text fields of the dialog on top, in their order. */
    public static void type(String... texts) throws Exception {
        int i = 0;
        for (android.view.View v : dialogViews()) {
            // With fewer texts than fields, the rest keep their text; texts beyond the last field
            // are ignored.
            if (v instanceof android.widget.EditText && i < texts.length) ((android.widget.EditText) v).setText(texts[i++]);
        }
    }

    /** How many requests for the path the SDK server stand-in has had. */
    public static long requests(String path) {
        // The list is locked while it is read, since the server may append from its own threads;
        // the "?" suffix counts only requests with a query string, so "/pay" counts "/pay?a=1" but
        // not "/payment?a=1" or a bare "/pay".
        synchronized (sdkserver.SdkServer.requests) {
            return sdkserver.SdkServer.requests.stream().filter(r -> r.startsWith(path + "?")).count();
        }
    }

    /** PriveBex's predicted payment for the product: its JSON, or "fail". */
    public static String predictedPayment(String identifier) throws Exception {
        final java.util.List<String> answers = new java.util.ArrayList<String>();
        com.privebex.android.PriveBex.getPredictPayment(identifier, new com.privebex.android.PriveBex.PaymentListener() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail");
            }
        });
        waitFor(() -> !answers.isEmpty());
        // Only the first answer is returned, even if both callbacks fire.
        return answers.get(0);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Measured in wall-clock time, not Robolectric's clock, so background threads get up to 10
        // real seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the looper's clock 20 ms ahead and runs the tasks that fall due; the
            // sleep gives real threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs tasks that became due just as the condition turned true, so a caller sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
