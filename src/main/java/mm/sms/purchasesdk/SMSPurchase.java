/*
 * Singleton entry point for SMS purchases that reports results through an OnSMSPurchaseListener
 * wrapped in a PurchaseResultCallback. The constructor wires two threads: a PurchaseTaskThread
 * whose handler receives work messages, and a response HandlerThread whose handler is handed to
 * the task thread. smsInit and doOrder check the caller's Activity and listener, store the request
 * in the static PurchaseConfig, run the application and SIM checks, and on success post message 0
 * with the callback to the task handler. Argument errors reach the caller as the original checked
 * Exception through sneakyThrow.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SMSStateChecker;
import mm.sms.purchasesdk.task.PurchaseTaskManager;
import mm.sms.purchasesdk.util.PurchaseConfig;
import mm.sms.purchasesdk.util.PurchaseLogger;

public class SMSPurchase {

    public static final String TAG = SMSPurchase.class.getSimpleName();
    /**
     * Created lazily by getInstance on its first call and returned on every later call.
     */
    private static SMSPurchase instance = null;
    /**
     * One receiver object is shared by register and unregister, so the object unregistered is the
     * one that was registered.
     */
    private SMSReceiver smsReceiver = null;
    private HandlerThread responseThread;
    private PurchaseTaskThread taskThread = new PurchaseTaskThread("purchase-task");
    Handler taskHandler;

    Handler responseHandler;

    private SMSPurchase() {
        this.taskThread.start();
        this.taskThread.init();

        // The response thread is started before getLooper is read, since HandlerThread.getLooper
        // returns null for a thread that has not started.
        this.responseThread = new HandlerThread("Response-thread");
        this.responseThread.start();

        this.smsReceiver = new SMSReceiver();

        this.responseHandler = new ResponseHandler(this, this.responseThread.getLooper());

        // The task thread is given the response handler so its replies are handled on the response
        // thread rather than the caller's.
        this.taskThread.setResponseHandler(this.responseHandler);

        this.taskHandler = this.taskThread.getTaskHandler();
    }

    /**
     * Synchronized with smsInit, so only one init or order call at a time fills PurchaseConfig.
     */
    private synchronized void doOrder(Context context, String paycode, int orderCout, boolean commonPhoneEnable, OnSMSPurchaseListener listener, String userData) {
        try {
            PurchaseLogger.log(TAG, "enter order ");
            if ((context == null) || (!(context instanceof Activity))) {
                throw new Exception("Context Object is null or Context Object is not instance of Activity");
            }

            // The receiver is registered right after the context check, before the remaining
            // arguments are validated.
            registerSMSReceiver(context);

            if (listener == null) {
                throw new Exception("OnPurchaseListener Object is null");
            }
            if ((paycode == null) || (paycode.trim().length() == 0)) {
                throw new Exception("Paycode is null");
            }
            if (orderCout <= 0) {
                throw new Exception("orderCout must be greater than 0 ");
            }
            // The limit applies after trimming: 16 characters are accepted and 17 throw; a null
            // value is stored as an empty string.
            if ((userData != null) && (userData.trim().length() > 16)) {
                throw new Exception("UserData Error! UserData's length must be less than 16." + "You have input " + userData.length() + " bytes");
            }
            if (userData == null) {
                PurchaseConfig.setUserData("");
            } else {
                PurchaseConfig.setUserData(userData);
            }
            // When PurchaseConfig reports busy the user only sees a toast; nothing is queued and
            // the listener is not called.
            if (PurchaseConfig.isBusy(2)) {
                Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT).show();
            } else {
                PurchaseLogger.log(TAG, "enter order 1");

                PurchaseConfig.setContext(context);
                PurchaseConfig.setPaycode(paycode);
                PurchaseConfig.setOrderCount(orderCout);
                // State is reset after the new context, paycode and count are stored and before
                // the environment checks run.
                PurchaseConfig.resetState();

                Object callback = new PurchaseResultCallback(listener, this.taskHandler, this.responseHandler);

                if (this.smsReceiver == null) {
                    this.smsReceiver = new SMSReceiver();
                }

                // checkApplication must return 0 and checkSimCard 1000 to continue; any other code
                // goes straight to onOrderFinish, and no trade id is created.
                int ret = PurchaseEnvChecker.checkApplication(context);
                if (ret != 0) {
                    ((PurchaseResultCallback) callback).onOrderFinish(ret, null);
                } else {
                    ret = PurchaseEnvChecker.checkSimCard(context);
                    if (ret != 1000) {
                        ((PurchaseResultCallback) callback).onOrderFinish(ret, null);
                    } else {
                        // A new trade id is created for each order that passes the checks, just
                        // before the work message is queued.
                        PurchaseConfig.setTradeId(PurchaseConfig.createTradeId());

                        Message msg = this.taskHandler.obtainMessage();
                        // what 0 with the callback as obj is the same message smsInit sends to the
                        // task thread.
                        msg.what = 0;
                        msg.obj = callback;
                        msg.sendToTarget();

                        PurchaseLogger.log(TAG, "leave order ");
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, so callers receive the checked Exception built
            // above even though the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Both lookups delegate to PurchaseCode with a code that a callback reported.
     */
    public static String getDescription(int resultCode) {
        return PurchaseCode.getDescription(resultCode);
    }

    public static SMSPurchase getInstance() {
        if (instance == null) {
            instance = new SMSPurchase();
        }
        return instance;
    }

    public static String getReason(int resultCode) {
        return PurchaseCode.getReason(resultCode);
    }

    public void registerSMSReceiver(Context context) {
        // Listens for the sent and delivered broadcasts; every call registers the same receiver
        // object again.
        IntentFilter localIntentFilter = new IntentFilter(SMSReceiver.ACTION_SMS_SENT);
        localIntentFilter.addAction(SMSReceiver.ACTION_SMS_DELIVERED);
        context.registerReceiver(this.smsReceiver, localIntentFilter);
    }

    public void unregisterSMSReceiver(Context context) {
        if (this.smsReceiver == null) {
            this.smsReceiver = new SMSReceiver();
        }
        context.unregisterReceiver(this.smsReceiver);
    }

    public void setAppInfo(String appId, String appKey) {
        try {
            if ((appId == null) || (appKey == null) || (appId.trim().length() == 0) || (appKey.trim().length() == 0)) {
                throw new Exception("invalid app parameter, pls check it");
            }
            // The logger is initialised before the trimmed id and key are stored; null or blank
            // values throw before either happens.
            PurchaseLogger.init();
            PurchaseConfig.setAppInfo(appId.trim(), appKey.trim());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setAppInfo(String appId, String appKey, int countryNo) {
        try {
            if ((appId == null) || (appKey == null) || (appId.trim().length() == 0) || (appKey.trim().length() == 0)) {
                throw new Exception("invalid app parameter, pls check it");
            }
            PurchaseLogger.init();
            PurchaseConfig.setAppInfo(appId.trim(), appKey.trim());
            // Same checks as the two-argument form, with the country number stored after the app
            // info.
            PurchaseConfig.setCountryNo(countryNo);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public synchronized void smsInit(Context context, OnSMSPurchaseListener listener) {
        try {
            if ((context == null) || (!(context instanceof Activity))) {
                throw new Exception("Context Object is null or Context Object is not instance of Activity");
            }

            if (listener == null) {
                throw new Exception("OnPurchaseListener Object is null");
            }

            // smsInit asks PurchaseConfig about busy state 0, while doOrder asks about state 2.
            if (PurchaseConfig.isBusy(0)) {
                Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT).show();
            } else {
                PurchaseConfig.setContext(context);
                // A new callback is made for each call, wrapping the listener together with both
                // handlers.
                PurchaseResultCallback callback = new PurchaseResultCallback(listener, this.taskHandler, this.responseHandler);

                if (this.smsReceiver == null) {
                    this.smsReceiver = new SMSReceiver();
                }

                PurchaseConfig.resetState();
                int ret = PurchaseEnvChecker.checkApplication(context);
                if (ret != 0) {
                    callback.onInitFinish(ret);
                } else {
                    ret = PurchaseEnvChecker.checkSimCard(context);
                    if (ret != 1000) {
                        callback.onInitFinish(ret);
                    } else {
                        SMSStateChecker smsStateChecker = new SMSStateChecker();
                        // Only a state of 1104 initialises PurchaseTaskManager and, when
                        // PurchaseConfig asks for it, saves its SMS fields through IdentifyApp;
                        // the message to the task thread is sent whatever the state.
                        ret = smsStateChecker.checkState();
                        if (ret == 1104) {
                            PurchaseTaskManager.getInstance().init(this.taskHandler, this.responseHandler, callback);
                            if (PurchaseConfig.shouldSaveSMS()) {
                                IdentifyApp.saveSMS(PurchaseConfig.getSmsSender(), PurchaseConfig.getSmsContent(), PurchaseConfig.getSmsPort(), PurchaseConfig.getSmsDate(), PurchaseConfig.getSmsStatus());
                            }
                        }
                        Message msg = this.taskHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = callback;
                        msg.sendToTarget();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
        // Always orders a count of 1 with no user data, which doOrder stores as an empty string.
        doOrder(context, paycode, 1, false, listener, null);
    }

    public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String userData) {
        // Like the form above, but passes userData, which doOrder limits to 16 characters after
        // trimming.
        doOrder(context, paycode, 1, false, listener, userData);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original throwable is
        // thrown. T is inferred as RuntimeException at each call site, and the RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
