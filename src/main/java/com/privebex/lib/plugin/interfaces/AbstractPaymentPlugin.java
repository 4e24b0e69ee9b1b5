/*
 * Base for payment-method plugins. The final initialize stores the application context and only
 * then hands it to the subclass's onInitialize, so subclasses cannot change that order. The
 * lifecycle hooks and order-setting queries default to no-ops or fixed values that subclasses
 * override as needed. makeToast and post move work onto the main thread through one Handler shared
 * by every plugin.
 */
package com.privebex.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/**
 * Base of the payment-method plugins. PriveBexActivity calls the hooks; the defaults do nothing.
 */
public abstract class AbstractPaymentPlugin implements PaymentInterface {
    /**
     * Static and bound to the main looper. post can therefore be called from any thread, such as a
     * background callback, and the work still runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context applicationContext;

    @Override
    public final void initialize(Context applicationContext) {
        // Stored before onInitialize, so the subclass can already call getApplicationContext or
        // makeToast inside that hook.
        this.applicationContext = applicationContext;
        onInitialize(applicationContext);
    }

    protected abstract void onInitialize(Context applicationContext);

    public abstract void pay(HashMap<String, Object> params, PluginResultHandler handler);

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public boolean isEnabled() {
        // Every plugin counts as enabled unless a subclass overrides this.
        return true;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    /** For plugins that pay through startActivityForResult: whether the answer is a payment. */
    public boolean isTransactionSuccess(int requestCode, int resultCode, Intent data) {
        // The default false means such a result is never treated as a payment.
        return false;
    }

    /** True to leave this method out for an item with these pay settings. */
    public boolean shouldFilter(HashMap<String, Object> payConfig) {
        // The default false keeps this method for every item.
        return false;
    }

    /** When the order is made: 1 before paying at the server, 2 after paid, 3 local id, 4 none; 0 as configured. */
    public int getCreateOrderPoint(PaymentMethod method) {
        return 0;
    }

    /** 8 for an online-game order, else 2. */
    public int getOrderType() {
        return 2;
    }

    /** Adds the plugin's own params to an order created before paying. */
    public void orderCreateBeforePaid(HashMap<String, Object> params) {
    }

    public String getPayChannelId() {
        return null;
    }

    public void makeToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Built on the main thread because that is where post runs it. It uses the
                // application context, so no activity is needed.
                Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Runs on the main thread. */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
