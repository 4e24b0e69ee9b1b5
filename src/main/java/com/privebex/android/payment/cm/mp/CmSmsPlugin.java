/*
 * Runs one SMS payment per instance. startPay checks the price's code and the service number, then
 * shows the pay dialog on the UI thread. The confirm callback then calls showProgress,
 * registerSentReceiver, sendSms and startTimeout in that order. The sent broadcast, the timeout,
 * the close button and the success OK all end in finish. startPay sets activity, resources,
 * payParams, smsCode and orderId, and every later step reads them.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.gson.JsonObject;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.ui.PayConfirmationDialog;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.OrderNumWorker;

import java.util.HashMap;

/**
 * China Mobile SMS payment (the variant the server switch turns on): the price's SMS code is
 * confirmed in a dialog, sent to the service number, and its sent result shows the success dialog
 * whose OK reports the order; no sent result in time is an ERROR.
 */
class CmSmsPlugin {
    /**
     * The sent PendingIntent and the receiver's filter both use this action. If one changes
     * without the other, no sent result arrives and only the timeout can end the payment.
     */
    static final String SMS_SENT_ACTION = "com.privebex.android.payment.cm.mp.SMS_SENT";
    /**
     * Counted from the end of sendSms; once it passes, finish reports ERROR unless a result
     * already went out.
     */
    static final long SENT_TIMEOUT_MS = 60000;

    Activity activity;
    String serverNum;
    PluginResultHandler resultHandler;
    PayConfirmationDialog payDialog;
    PayConfirmationDialog successDialog;
    /**
     * Maps prices to SMS codes and must be set through setPriceCodeMap before startPay.
     */
    private HashMap<Double, String> priceCodeMap;
    private HashMap<String, Object> payParams;
    private ResourceManager resources;
    private ProgressDialog progress;
    private BroadcastReceiver sentReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once by finish and never cleared, so an instance serves a single payment.
     */
    private boolean finished;
    private String smsCode;
    /**
     * Taken from the order.id parameter, or else made by OrderNumWorker.maker(16). It is appended
     * to the SMS text and put in the success result.
     */
    private String orderId;

    /**
     * Must be called before startPay; without a map, every price fails with ERROR.
     */
    void setPriceCodeMap(HashMap<Double, String> map) {
        priceCodeMap = map;
    }

    /**
     * Called on the UI thread when the pay dialog is built. CmMpSmsPlugin overrides this factory.
     */
    PayConfirmationDialog.DialogListener payListener(Float price) {
        return new SmsPayDialogListener(this, new SmsPayStartCallback(this, price));
    }

    PayConfirmationDialog.DialogListener successListener(JsonObject result) {
        return new SmsSuccessDialogListener(this, result);
    }

    /**
     * Expects params to hold context (an Activity), price (a Float), and optionally name and
     * order.id. Both early failures go through finish, so the handler gets one ERROR and no dialog
     * appears.
     */
    void startPay(final HashMap<String, Object> params, PluginResultHandler handler) {
        activity = (Activity) params.get("context");
        resultHandler = handler;
        final Float price = (Float) params.get("price");
        // The lookup widens the Float to a double. A price of 6.0f finds key 6.0, but 0.1f widens
        // to 0.10000000149011612 and so does not match a key written as 0.1.
        smsCode = priceCodeMap == null ? null : priceCodeMap.get(price.doubleValue());
        if (smsCode == null) {
            finish(new PluginResult(PluginResult.Status.ERROR, "no sms code for price " + price));
            return;
        }
        serverNum = CmConfigManager.getServiceNumber();
        if (serverNum == null) {
            finish(new PluginResult(PluginResult.Status.ERROR, "no service number in cm_mp.txt"));
            return;
        }
        String orderParam = (String) params.get("order.id");
        orderId = orderParam != null ? orderParam : OrderNumWorker.maker(16);
        resources = new ResourceManager(activity);
        payParams = new HashMap<String, Object>();
        payParams.put("name", params.get("name"));
        payParams.put("price", price);
        // The tip texts come from PaymentPlugin's string resources, so PaymentPlugin.initialize
        // must have run before this.
        payParams.put("notifyText", PaymentPlugin.getInstance().getString("cm_mp_tip"));
        payParams.put("notifySuccessText", PaymentPlugin.getInstance().getString("cm_mp_success_tip"));
        // The dialogs are built on the UI thread, whichever thread called startPay.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payDialog = new PayConfirmationDialog(activity, resources, payParams, true, false,
                        DeviceUtil.dipToPx(activity, 320), DeviceUtil.dipToPx(activity, 240), payListener(price));
                // The close button is the only cancel path: it dismisses the dialog and reports
                // CANCEL through finish. The listener's own onCloseClick does nothing.
                payDialog.setOnClosedListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        payDialog.dismiss();
                        finish(new PluginResult(PluginResult.Status.CANCEL));
                    }
                });
                payDialog.show();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user stays on it while the sent result is pending.
     * The receiver or finish closes it.
     */
    void showProgress(Activity activity) {
        progress = new ProgressDialog(activity);
        progress.setMessage(PaymentPlugin.getInstance().getString("cm_mp_sending"));
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Registered on the application context so that it is not tied to the activity; finish
     * unregisters it.
     */
    void registerSentReceiver(Activity activity) {
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On RESULT_OK the progress closes, and the success dialog waits for OK before
                // anything is reported. Any other result code is reported at once as ERROR, with
                // the code in the message.
                if (getResultCode() == Activity.RESULT_OK) {
                    JsonObject result = new JsonObject();
                    result.addProperty("order_id", orderId);
                    result.addProperty("sms_code", smsCode);
                    closeProgress();
                    // If the timeout has already fired, finished is true, so no success dialog
                    // appears after an ERROR.
                    if (finished) return;
                    // The success dialog reuses payParams with its notify texts. Its OK goes to
                    // successListener, which the subclass may replace.
                    successDialog = new PayConfirmationDialog(CmSmsPlugin.this.activity, resources, payParams, false, true,
                            DeviceUtil.dipToPx(CmSmsPlugin.this.activity, 320), DeviceUtil.dipToPx(CmSmsPlugin.this.activity, 200),
                            successListener(result));
                    successDialog.show();
                } else {
                    finish(new PluginResult(PluginResult.Status.ERROR, "sms not sent: " + getResultCode()));
                }
            }
        };
        activity.getApplicationContext().registerReceiver(sentReceiver, new IntentFilter(SMS_SENT_ACTION));
    }

    /**
     * The message text is smsCode followed by orderId; for example, code 30000 with order id 123
     * sends 30000123.
     */
    void sendSms(String number, Float price) {
        Context app = activity.getApplicationContext();
        // setPackage keeps the broadcast inside this app. FLAG_UPDATE_CURRENT with request code 0
        // reuses one PendingIntent for every payment.
        PendingIntent sent = PendingIntent.getBroadcast(app, 0, new Intent(SMS_SENT_ACTION).setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only a sent intent is given, so the receiver reacts to the sent result alone and never
        // to delivery.
        SmsManager.getDefault().sendTextMessage(number, null, smsCode + orderId, sent, null);
    }

    /**
     * Posted on the main-looper handler, so the removeCallbacksAndMessages call in finish cancels
     * it if a result comes first.
     */
    void startTimeout(Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(new PluginResult(PluginResult.Status.ERROR, "sms sent result timed out"));
            }
        }, SENT_TIMEOUT_MS);
    }

    /**
     * Called from the success dialog's OK. It dismisses that dialog and reports OK with order_id
     * and sms_code.
     */
    void notifySuccess(JsonObject result) {
        if (successDialog != null) successDialog.dismiss();
        finish(new PluginResult(PluginResult.Status.OK, result));
    }

    private void closeProgress() {
        if (progress != null) progress.dismiss();
        progress = null;
    }

    /** The one result of this payment; later ones are dropped. */
    private void finish(PluginResult result) {
        // The early checks in startPay, the close button, a failed send, the timeout and the
        // success OK all land here.
        if (finished) return;
        finished = true;
        // Removes the pending timeout runnable from the main-looper queue.
        handler.removeCallbacksAndMessages(null);
        closeProgress();
        if (sentReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and the catch absorbs it.
                activity.getApplicationContext().unregisterReceiver(sentReceiver);
            } catch (Exception e) {
                // already gone
            }
        }
        // resultHandler is set at the top of startPay, before any early finish can run.
        if (resultHandler != null) resultHandler.onHandlePluginResult(result);
    }
}
