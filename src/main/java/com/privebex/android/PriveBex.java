/*
 * Provides a static facade that runs SDK requests on one background HandlerThread and forwards
 * them to plugins fetched from PluginBridge under the keys "payment" and "standard", reporting
 * outcomes through caller-supplied callbacks. initialize must come first: it creates sApiHandler,
 * and most public methods throw IllegalStateException while that handler is still null. A
 * HandlerThread has a single looper, so posted runnables run one at a time in posting order, and
 * anything queued after initialize runs after the init runnable. Shared state is split between
 * sHasInitializingDone, which is set once the plugins load, and PriveBexCache, which holds
 * credentials, the current activity and app metadata. Synchronous query methods return fixed
 * defaults until initialization has finished, and several callbacks are re-posted to the main
 * looper while others run on the API or plugin thread.
 */
package com.privebex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.privebex.lib.database.DatabaseName;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.ProductBase;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.privebex.lib.plugin.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.PaymentFrameworkInterface;
import com.privebex.lib.plugin.interfaces.PaymentInterface;
import com.privebex.lib.plugin.interfaces.PluginInterface;
import com.privebex.lib.plugin.interfaces.StandardInterface;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PriveBex {
    /**
     * Values returned by getSoundStatus; SOUND_STATUS_LAST_SET is returned before initialization
     * finishes, or when the "pay" config is not "cm".
     */
    public static final int SOUND_STATUS_ON = 1;
    public static final int SOUND_STATUS_OFF = 2;
    public static final int SOUND_STATUS_LAST_SET = 3;
    public static final int PAY_BEFORE_CREATED = 1;
    public static final int PAY_AFTER_CREATED = 2;

    private static final String TAG = "PriveBexApi";
    /**
     * Bound to the main looper in the static initializer, so it can be used before initialize();
     * callbacks posted through it run on the UI thread.
     */
    protected static final Handler sMainHandler;
    /**
     * Stays null until the first initialize() call, and most entry points treat null as
     * "initialize was never called". Every queued SDK task goes through this single-threaded
     * handler, so tasks run in FIFO order.
     */
    protected static Handler sApiHandler;
    /**
     * Written on the API thread at the end of the init runnable and read from caller threads, so
     * it is volatile to make the write visible without locking.
     */
    protected static volatile boolean sHasInitializingDone;

    static {
    	// Runs once, when the class is first loaded and before the main handler is created.
    	SdkConfig.preload();
    	
		sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only tests that initialize() has been called, not that its queued work has finished; the
     * public methods repeat the same check inline.
     */
    protected static void checkInit() {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");
    }

    /**
     * Starts initialization and returns at once; the real work runs later on the API thread. On
     * success, settings are stored in the cache, plugins are loaded, sHasInitializingDone is set
     * and inter is notified on the UI thread.
     */
    public static void initialize(final Activity activity, final PriveBexSettings settings, final SkynetInterface inter) {
        // The thread is created only on the first call. A later call reuses it but still posts
        // another init runnable, so the whole init body runs again.
        if (sApiHandler == null) {
            // Background priority keeps SDK work from competing with the UI thread.
            HandlerThread apiThread = new HandlerThread("pay_api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
            apiThread.start();
            sApiHandler = new Handler(apiThread.getLooper());
        }
        Runnable beginRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs first in the runnable, so the database file copy finishes before any cache
                // or plugin setup that follows.
                initDatabase2NewVersion(activity);
                PriveBexCache cache = PriveBexCache.get(activity);
                cache.put("consumer_key", settings.consumerKey);
                cache.put("consumer_secret", settings.consumerSecret);
                cache.put("channel_id", settings.channelId);
                // The token is marked ready here even though no account has been set yet;
                // setAccountInfo sets the same flag again.
                cache.put("is_token_ready", true);
                // Applies the puts above in one commit, before plugins are initialized.
                cache.commit();

                cache.setCurrentActivity(activity);
                cache.initUserAgent(activity);

                SdkConfig.init(activity);
                // If plugin initialization reports failure, the exception below ends the runnable,
                // so sHasInitializingDone stays false, inter is never called and statistics are
                // never initialized.
                boolean initFlag = PluginBridge.getInstance(activity).initPlugins();
                if(!initFlag){
                	throw new RuntimeException("See logs above");
                }
                // Set before the completion callback is posted, so isSdkInitCompleted() already
                // returns true inside onSdkInitializeCompleted.
                sHasInitializingDone = true;
                if (null != inter) {
                    // Delivered on the activity's UI thread, not on the API thread that runs this
                    // code.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inter.onSdkInitializeCompleted();
                        }
                    });
                }

                // Calls the package-private overload, still on the API thread, to record app
                // metadata and post each plugin's onAppInit to the main thread.
                PriveBex.initialize(activity);
                if (SdkConfig.DEBUG) {
                	Log.i("Skynet", "SDK_VERSION="+PriveBexCache.get().getSdkVersion());
                }
                Count.init(activity, DeviceUtil.getVersionName(activity), settings.consumerKey, "");
            }
        };
        // Queued rather than run inline, so a slow setup never blocks the calling thread.
        sApiHandler.post(beginRunnable);
    }

    /**
     * set account information for pay
     */
    public static void setAccountInfo(final Activity activity, final PriveBexAccount account) {
        // Because the API thread runs tasks in order, this update always runs after any init
        // runnable posted before it.
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PriveBexCache cache = PriveBexCache.get(activity);
                cache.put("access_token", account.accessToken);
                cache.put("token_secret", account.accessTokenSecret);
                cache.put("user_id", account.userId);
                cache.put("game_id", account.gameId);
                cache.put("is_token_ready", true);
                // The account fields are committed before the payment plugin is told about the
                // login, so the plugin can read the new token from the cache.
                cache.commit();

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.onUserLogin();

                // Tags later statistics with the user id.
                Count.setUid(account.userId);
            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Hands the plugin class and its PaymentMethod to the payment framework on the API thread; the
     * call returns before registration happens.
     */
    public static void registerPaymentPlugin(final Context mContext, final Class<? extends DynamicPaymentPlugin> pluginClass, final PaymentMethod method) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.registerPaymentPlugin(mContext, pluginClass, method);
            }
        };
        sApiHandler.post(runnable);
    }


    /**
     * The listener is called on the API thread, not the main thread. A null or empty JSON string
     * from the plugin becomes onFail(null).
     */
    public static void getPredictPayment(final PaymentListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                String json = payInterface.getPredictPayment();

                if (null != listener) {
                    if (!TextUtils.isEmpty(json))
                        listener.onSuccess(json);
                    else
                        listener.onFail(null);
                }

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * The result handler runs on whatever thread the plugin uses to answer. An OK status maps to
     * onSuccess and any other status to onFail, both with the result message.
     */
    public static void isAvailablePayment(final Context ctx, final int methodId, final PaymentListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.isAvailablePayment(ctx, methodId, new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        if (null != listener) {
                            String msg = result.getMessage();
                            if (result.getStatus() == PluginResult.Status.OK) {
                                listener.onSuccess(msg);
                            } else {
                                listener.onFail(msg);
                            }
                        }

                    }
                });

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Same as the no-argument variant, but asks the payment framework for the prediction tied to
     * the given identifier.
     */
    public static void getPredictPayment(final String idenfiter, final PaymentListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                String json = payInterface.getPredictPayment(idenfiter);

                if (null != listener) {
                    if (!TextUtils.isEmpty(json))
                        listener.onSuccess(json);
                    else
                        listener.onFail(null);
                }

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Copies the old database file "skynetV2" to the name from DatabaseName.getFileName(), in the
     * app's databases directory. Errors are only printed, so the method never throws to the init
     * runnable.
     */
    static void initDatabase2NewVersion(Context ctx) {
		String filename = DatabaseName.getFileName();
		
		String oldPath = "//data/data//" + ctx.getPackageName()
				+ File.separator + "databases" + File.separator + "skynetV2";
		String newPath = "//data/data//" + ctx.getPackageName()
				+ File.separator + "databases" + File.separator + filename;
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		
		// copy the old database file to the new name once
		if(oldFile.exists() && !newFile.exists())
		{
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(oldFile);
				out = new FileOutputStream(newFile);
				// Copies in 1024-byte chunks until read returns -1. For a 2500-byte file, three
				// reads return 1024, 1024 and 452 bytes, then -1 ends the loop.
				byte[] bytes = new byte[1024];
				int cnt = in.read(bytes);
				while (cnt != -1) {
					out.write(bytes, 0, cnt);
					cnt = in.read(bytes);
				}
				out.flush();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing the input still lets
				// the output be closed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * Runs on the API thread as the last part of initialization; plugin callbacks are moved onto
     * the main thread.
     */
    static void initialize(final Activity activity) {
        // 请求apk的meta数据
        initRequestApkMeta(activity);

        //触发Plugin的onAppInit方法
        List<PluginInterface> pluginInterfaces = PluginBridge.getInstance(null).getPlugins(OnAppInitListener.class);
        // Each matching plugin gets its own main-thread post, so plugins start in list order but
        // after this method has returned.
        for (PluginInterface initInterface : pluginInterfaces) {
            if (initInterface instanceof OnAppInitListener) {
                sMainHandler
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                // Non-payment plugins always get onAppInit. Payment plugins get it
                                // only if isEnabled() is true when the main-thread task runs;
                                // otherwise a warning is logged.
                                if (!(initInterface instanceof PaymentInterface)) {
                                    ((OnAppInitListener) initInterface).onAppInit(activity);
                                } else {
                                    PaymentInterface paymentPlugin = (PaymentInterface) initInterface;
                                    if (paymentPlugin.isEnabled()) {
                                        ((OnAppInitListener) initInterface).onAppInit(activity);
                                    } else {
                                        Log.w(TAG, paymentPlugin.getClass().getSimpleName() + " is not enabled");
                                    }
                                }

                            }
                        });
            }
        }
    }

    /**
     * Forwards the flag to the payment framework on the API thread.
     */
    public static void setCharegeOnce(final boolean chargeOnce) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.setCharegeOnce(chargeOnce);

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Merges four entries (package name, app version name, SDK version, channel id) into the map
     * stored under "a_meta". Keys already present are overwritten and other keys are kept; for
     * example, a stored {pk: old, x: 1} becomes {pk: new, gv, sv, ic, x: 1}.
     */
    private static void initRequestApkMeta(Activity activity) {
    	 Map<String, String> ametaMap = new HashMap<String, String>();
    	ametaMap.put("pk", activity.getPackageName());
 		ametaMap.put("gv", DeviceUtil.getVersionName(activity));
 		ametaMap.put("sv",PriveBexCache.get().getSdkVersion());
 		ametaMap.put("ic", PriveBexCache.get().getChannelId());

         // The cached value is cast to a string map without a check; a missing entry starts a new
         // empty map.
         Map<String, String> ametaMapHis = (Map<String, String>) PriveBexCache.get().get("a_meta");
         if(ametaMapHis == null){
        	 ametaMapHis = new HashMap<String, String>();
         }
         ametaMapHis.putAll(ametaMap);
         PriveBexCache.get().put("a_meta", ametaMapHis);
     
    }

    /**
     * purchase a product with a custom identifier
     */
    public static void purchaseProduct(final Activity activity, final String productIdentifier, final int point, final PurchaseCallback cb) {
        // The statistics event is recorded right away on the caller's thread, before the purchase
        // is queued.
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE, Count.VALUE_EMPTY);

        Runnable purchaseProductRunnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        final PluginResult.Status status = result.getStatus();
                        final String msg = result.getMessage();
                        if (null != cb) {
                            // The outcome is re-posted so cb always runs on the main thread. OK
                            // becomes onPurchaseSucceeded, and every other status becomes
                            // onPurchaseFailed with the plugin's message.
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == PluginResult.Status.OK) {
                                        cb.onPurchaseSucceeded(productIdentifier);
                                    } else {
                                        cb.onPurchaseFailed(productIdentifier, msg);
                                    }
                                }
                            });

                        }
                    }
                };
                // Uses the eight-argument purchase call, with -1 and nulls in the price,
                // description, extra-info and server slots, and passes point through unchanged.
                payInterface.purchaseProduct(activity, productIdentifier, -1, null, null, null, point, handler);
            }
        };
        sApiHandler.post(purchaseProductRunnable);
    }

    /**
     * purchase a product with a custom identifier
     */
    public static void purchaseProduct(final Activity activity, final String idf, final int methodId, final float discount, final PurchaseCallback cb) {
        // Same flow as the point-based overload, but passes the chosen payment method id and a
        // discount to the framework.
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Count.onActionReportEventSingle(Count.CASUAL_GAME_PAY_INTERFACE, Count.VALUE_EMPTY);

        Runnable purchaseProductRunnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        final PluginResult.Status status = result.getStatus();
                        final String msg = result.getMessage();
                        if (null != cb) {
                            // cb runs on the main thread and receives the caller's idf, not a
                            // value from the plugin result.
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == PluginResult.Status.OK) {
                                        cb.onPurchaseSucceeded(idf);
                                    } else {
                                        cb.onPurchaseFailed(idf, msg);
                                    }
                                }
                            });

                        }
                    }
                };
                payInterface.purchaseProduct(activity, idf, methodId, discount, handler);
            }
        };
        sApiHandler.post(purchaseProductRunnable);
    }

    /**
     * Online purchase; the activity comes from the cache's current activity, not from a parameter,
     * so setCurrentActivity or onResume must have stored a suitable one.
     */
    public static void purchaseProduct(final String identify, final float price, final String desc,
                                       final String extraInfo, final String serverId, final int point, final ChargeCallback cb) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        PluginResult.Status status = result.getStatus();

                        // CREATED_ORDER and OK both count as an order. Any other status ends with
                        // onChargePageFinished, and cb runs on the plugin's callback thread.
                        if (status == PluginResult.Status.CREATED_ORDER || status == PluginResult.Status.OK) {
                            String orderid = "";
                            // The order id stays "" if the raw message has no "order_id", is not a
                            // JsonObject or is null, because every Throwable here is caught.
                            try {
                                JsonObject msg = (JsonObject) result.getRawMessage();
                                if (msg.has("order_id"))
                                    orderid = msg.get("order_id").getAsString();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (cb != null) {
                                // Passes back the caller's own extraInfo and serverId, not values
                                // read from the plugin response.
                                cb.onOrderCreated(extraInfo, serverId, orderid);
                            }
                        } else {
                            if (cb != null) {
                                cb.onChargePageFinished();
                            }
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.purchaseProduct(PriveBexCache.get().getCurrentActivity(), identify, price, desc, extraInfo, serverId, point, handler);

            }
        };

        sApiHandler.post(runnable);
    }

    /**
     * Same as the previous overload, with roleId also forwarded to the payment framework.
     */
    public static void purchaseProduct(final String identify, final float price, final String desc,
                                       final String extraInfo, final String serverId, final String roleId, final int point, final ChargeCallback cb) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        PluginResult.Status status = result.getStatus();

                        if (status == PluginResult.Status.CREATED_ORDER || status == PluginResult.Status.OK) {
                            String orderid = "";
                            try {
                                JsonObject msg = (JsonObject) result.getRawMessage();
                                if (msg.has("order_id"))
                                    orderid = msg.get("order_id").getAsString();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (cb != null) {
                                cb.onOrderCreated(extraInfo, serverId, orderid);
                            }
                        } else {
                            if (cb != null) {
                                cb.onChargePageFinished();
                            }
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.purchaseProduct(PriveBexCache.get().getCurrentActivity(), identify, price, desc, extraInfo, serverId, roleId, point, handler);

            }
        };

        sApiHandler.post(runnable);
    }

    public static void showExit(final Activity activity, final ExitCallback cb) {
        Log.i(TAG, "showExit");
        // When initialize was never called, exit is confirmed at once on the caller's thread and
        // no plugin is asked.
        if (sApiHandler == null) {
            if (cb != null) {
                cb.onExitConfirmed();
            }
            return;
        }
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(final PluginResult result) {
                        if (cb != null) {
                            // The outcome goes to the main thread: OK confirms the exit and any
                            // other status cancels it.
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getStatus() == PluginResult.Status.OK) {
                                        cb.onExitConfirmed();
                                    } else {
                                        cb.onExitCanceled();
                                    }
                                }
                            });

                        }
                    }
                };
                // Exit handling belongs to the "standard" plugin, not the payment plugin.
                StandardInterface standardInterface = (StandardInterface) PluginBridge.getInstance(null).getPlugin("standard");
                standardInterface.showExit(activity, handler);

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Charge page with a fixed price and description. The statistics event is recorded and flushed
     * with Count.record() before anything is queued.
     */
    public static void showChargePage(final float price, final String desc,
                                      final String extraInfo, final String serverId, final int point, final ChargeCallback cb) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Count.onActionReportEventSingle(Count.ONLINE_GAME_PAY_INTERFACE, Count.VALUE_EMPTY);
        Count.record();

        Runnable purchaseProductRunnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        // Only CREATED_ORDER produces onOrderCreated, so an OK status also ends in
                        // onChargePageFinished.
                        if (result.getStatus() == PluginResult.Status.CREATED_ORDER) {
                            try {
                                JsonObject msg = (JsonObject) result.getRawMessage();
                                // All three fields must be present. If any is missing, the
                                // exception is caught and printed and cb receives no call for this
                                // result.
                                String extralInfo = msg.get("extral_info").getAsString();
                                String orderId = msg.get("order_id").getAsString();
                                String serverKey = msg.get("server_id").getAsString();
                                if (cb != null) {
                                    cb.onOrderCreated(extralInfo, serverKey, orderId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            if (cb != null) {
                                cb.onChargePageFinished();
                            }
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                // Every charge-page purchase uses this same fixed product identifier, with the
                // caller's price and description.
                payInterface.purchaseProduct(PriveBexCache.get().getCurrentActivity(), "com.talvetro.online.charge.product.1409536810446", price, desc,
                        extraInfo, serverId, point, handler);
            }
        };
        sApiHandler.post(purchaseProductRunnable);
    }

    /**
     * show online game charge page to let user input charge amount
     */
    public static void showChargePage(final String extraInfo, final String serverId, final int point, final ChargeCallback cb) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Count.onActionReportEventSingle(Count.ONLINE_GAME_PAY_INTERFACE, Count.VALUE_EMPTY);
        Count.record();
        Runnable purchaseProductRunnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(PluginResult result) {
                        if (result.getStatus() == PluginResult.Status.CREATED_ORDER) {
                            try {
                                JsonObject msg = (JsonObject) result.getRawMessage();
                                String extralInfo = msg.get("extral_info").getAsString();
                                // Here "order_id" is optional and defaults to "", while
                                // "extral_info" and "server_id" are still required, or the catch
                                // skips the callback.
                                String orderId = "";
                                if (msg.has("order_id"))
                                    orderId = msg.get("order_id").getAsString();
                                String serverKey = msg.get("server_id").getAsString();
                                if (cb != null) {
                                    cb.onOrderCreated(extralInfo, serverKey, orderId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            if (cb != null) {
                                cb.onChargePageFinished();
                            }
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.purchaseProduct(PriveBexCache.get().getCurrentActivity(), "com.talvetro.online.charge.product.1409536810446", -1, null,
                        extraInfo, serverId, point, handler);

            }
        };

        sApiHandler.post(purchaseProductRunnable);
    }

    /**
     * Runs synchronously on the caller's thread. It returns the string "[]" until initialization
     * has finished, and otherwise returns whatever the payment framework gives.
     */
    public static String getGivensForProduct(String identifier) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        String json = "[]";
        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
            json = payInterface.getGivensForProduct(identifier);
        }
        return json;
    }


    /**
     * Before initialization finishes, cb.onFailed("") is called at once on the caller's thread.
     * After that, the request is queued and cb runs on the plugin's callback thread.
     */
    public static void getGivensListForProduct(final SkynetCallBack cb) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        if (!sHasInitializingDone) {
            printUninitWarning();
            if (cb != null)
                cb.onFailed("");
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                    payInterface.getGivensListForProduct(new PluginResultHandler() {
                        @Override
                        public void onHandlePluginResult(PluginResult result) {
                            String msg = result.getMessage();
                            if (result.getStatus() == PluginResult.Status.OK) {
                                if (cb != null)
                                    cb.onSucceeded(msg);
                            } else {
                                if (cb != null)
                                    cb.onFailed(msg);
                            }
                        }
                    });
                }
            };

            sApiHandler.post(runnable);
        }
    }

    /**
     * Synchronous; reports false until initialization has finished.
     */
    public static boolean isProductPurchased(String identifier) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        boolean isPurchased = false;
        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
            isPurchased = payInterface.isProductPurchased(identifier);
        }
        return isPurchased;
    }

    private static void printUninitWarning() {
        Log.w(TAG, "should call this method after isSdkInitCompleted() returned true");
    }

    /**
     * Queued, so the cache update happens in order with the other API-thread tasks rather than
     * immediately.
     */
    public static void setCurrentActivity(final Activity activity) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PriveBexCache.get().setCurrentActivity(activity);
            }
        };

        sApiHandler.post(runnable);
    }

    /**
     * Reads the volatile flag set at the end of a successful init runnable.
     */
    public static boolean isSdkInitCompleted() {
        return sHasInitializingDone;
    }

    @Deprecated
    public static boolean isRedeemEnabled() {
        // Returns true unconditionally without asking any plugin.
        return true;
    }

    /**
     * Opens the redeem UI through the payment framework; the listener gets the result message on
     * the main thread.
     */
    public static void showRedeemView(final Activity activity, final RedeemListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Log.i(TAG, "showRedeemView was called!");
        LogUtil.i(TAG, "showRedeemView showRedeemView");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(final PluginResult result) {
                        if (listener != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getStatus() == PluginResult.Status.OK) {
                                        listener.onRedeemSucceed(result.getMessage());
                                    } else {
                                        listener.onRedeemFail(result.getMessage());
                                    }
                                }
                            });
                        }

                    }
                };
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.showRedeemView(activity, handler);

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Same as the two-argument variant, with a role and server passed to the payment framework.
     */
    public static void showRedeemView(final Activity activity, final String role, final String server, final RedeemListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Log.i(TAG, "showRedeemView was called!");
        LogUtil.i(TAG, "showRedeemView showRedeemView");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(final PluginResult result) {
                        if (listener != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getStatus() == PluginResult.Status.OK) {
                                        listener.onRedeemSucceed(result.getMessage());
                                    } else {
                                        listener.onRedeemFail(result.getMessage());
                                    }
                                }
                            });
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.showRedeemView(activity, role, server, handler);

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Queries a redeem code; the framework takes the handler before the code, unlike the parameter
     * order of this method.
     */
    public static void getRedeemResult(final Activity activity, final String redeemCode, final RedeemListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Log.i(TAG, "getRedeemResult was called!");
        LogUtil.i(TAG, "getRedeemResult showRedeemView");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(final PluginResult result) {
                        if (listener != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.getStatus() == PluginResult.Status.OK) {
                                        listener.onRedeemSucceed(result.getMessage());
                                    } else {
                                        listener.onRedeemFail(result.getMessage());
                                    }
                                }
                            });
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.getRedeemResult(activity, handler, redeemCode);

            }
        };
        sApiHandler.post(runnable);
    }

    /**
     * Unlike most entry points it has no explicit guard, so it depends on initialize() having
     * already created sApiHandler.
     */
    public static void setCustomVersion(final String version) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.setCustomVersion(version);
            }
        };
        sApiHandler.post(runnable);
    }

    @Deprecated
    public static boolean isSoundEnabled() {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        // Defaults to true and keeps that value until initialization has finished.
        boolean isSoundEnabled = true;
        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            StandardInterface standardInterface = (StandardInterface) PluginBridge.getInstance(null).getPlugin("standard");
            isSoundEnabled = standardInterface.isSoundEnabled();
        }
        return isSoundEnabled;
    }

    /**
     * Before initialization finishes, or when the cached "pay" config is anything other than "cm"
     * (case-insensitive), the result is SOUND_STATUS_LAST_SET (3). With "cm", the standard
     * plugin's flag gives SOUND_STATUS_ON (1) or SOUND_STATUS_OFF (2).
     */
    public static int getSoundStatus() {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");
        int status = SOUND_STATUS_LAST_SET;
        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            if (PriveBexCache.get().getConfig("pay").equalsIgnoreCase("cm")) {
                StandardInterface standardInterface = (StandardInterface) PluginBridge.getInstance(null).getPlugin("standard");
                boolean enabled = standardInterface.isSoundEnabled();
                status = enabled ? SOUND_STATUS_ON : SOUND_STATUS_OFF;
            }
        }
        return status;
    }

    /**
     * Calls a static onApplicationCreate(Context) on a payment class found by reflection; the null
     * receiver is valid because the method is static. It needs no initialize(), and any failure,
     * including a missing class, is only printed.
     */
    public static void onApplicationCreate(Context ctx) {
        try {
            Class<?> cls = Class.forName("com.privebex.android.payment.frame.PaymentPlugin");
            Method m = cls.getDeclaredMethod("onApplicationCreate", Context.class);
            m.invoke(null, ctx);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isOperaterVersion() {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        // Defaults to false until initialization has finished; after that the standard plugin
        // decides.
        boolean res = false;
        if (!sHasInitializingDone) {
            printUninitWarning();
        } else {
            StandardInterface standardInterface = (StandardInterface) PluginBridge.getInstance(null)
                    .getPlugin("standard");
            res = standardInterface.isOperaterVersion();
        }

        return res;
    }

    /**
     * If initialization is not yet done, nothing is posted. Otherwise the API thread stores the
     * activity as current and then lets the payment plugin handle the resume, ignoring any
     * Exception it throws.
     */
    public static void onResume(final Activity activity) {
        Runnable resumeRunnable = new Runnable() {
            @Override
            public void run() {
                PriveBexCache.get().setCurrentActivity(activity);

                try {
                    PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                    payInterface.onResume(activity);
                } catch (Exception e) {

                }
            }
        };
        if (sHasInitializingDone) {
            sApiHandler.post(resumeRunnable);
        }

    }

    /**
     * Same pattern as onResume: skipped before initialization, and the pausing activity is also
     * stored as the current activity.
     */
    public static void onPause(final Activity activity) {
        if (sHasInitializingDone) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    PriveBexCache.get().setCurrentActivity(activity);

                    try {
                        PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                        payInterface.onPause(activity);
                    } catch (Exception e) {

                    }

                }
            };
            sApiHandler.post(runnable);
        }

    }

    /**
     * The listener runs on the main thread. On OK, the result is converted to a Product with
     * asObject; otherwise the plugin's message is passed to onGetProductInfoFail.
     */
    public static void getProductInfoByIdentifier(final String identifier, final ProductListener listener) {
        if (sApiHandler == null)
            throw new IllegalStateException("please invoke PriveBex.initialize() first");

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                PluginResultHandler handler = new PluginResultHandler() {

                    @Override
                    public void onHandlePluginResult(final PluginResult result) {
                        if (null != listener) {
                            sMainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (result.getStatus() == PluginResult.Status.OK) {
                                        Product p = (Product) result.asObject(Product.class);
                                        listener.onGetProductInfoSuccessed(p);
                                    } else {
                                        listener.onGetProductInfoFail(result.getMessage());
                                    }

                                }
                            });
                        }

                    }
                };

                PaymentFrameworkInterface payInterface = (PaymentFrameworkInterface) PluginBridge.getInstance(null).getPlugin("payment");
                payInterface.getProductInfoByIdentifier(identifier, handler);

            }
        };
        sApiHandler.post(runnable);

    }

    /**
     * Implemented by callers of the redeem methods; both calls arrive on the main thread, with the
     * plugin's result message.
     */
    public interface RedeemListener {
        void onRedeemSucceed(String msg);

        void onRedeemFail(String msg);
    }

    /**
     * Product data handed to ProductListener after conversion from a plugin result. The TYPE_
     * constants are the values of type, and toString separates fields with "\n\r".
     */
    public class Product extends ProductBase {

        public static final int TYPE_LEISURE_ACTIVATION = 0;
        public static final int TYPE_LEISURE_CONSUMABLE = 1;
        public static final int TYPE_LEISURE_SUBSCRIBE = 2;
        public static final int TYPE_ONLINE_CHARGE = 3;
        public String id;
        public String identifier;
        public String name;
        public String description;
        public String icon;
        public int type;
        public float price;

        @Override
        public String toString() {
            return "Product id = " + id + "\n\r identifier = " + identifier + "\n\r name = "
                    + name + "\n\r description = " + description + "\n\r icon = " + icon + "\n\r type = " + type
                    + "\n\r price = " + price;
        }

    }

    /**
     * Optional hook with an empty default. onSdkInitializeCompleted runs on the UI thread only
     * after plugin initialization succeeds.
     */
    public abstract static class SkynetInterface {
        public void onSdkInitializeCompleted() {
        }
    }

    /**
     * Used by getGivensListForProduct; onFailed receives "" when called before initialization has
     * finished.
     */
    public abstract static class SkynetCallBack {
        public abstract void onSucceeded(String json);

        public abstract void onFailed(String msg);
    }

    /**
     * Normally called on the main thread, but called synchronously on the caller's thread when
     * showExit runs before initialize().
     */
    public interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    /**
     * Called on the API thread or on the plugin's callback thread, never re-posted to the main
     * thread, so UI work inside it must switch threads itself.
     */
    public interface PaymentListener {
        void onSuccess(String json);

        void onFail(String msg);
    }

    /**
     * Both callbacks are delivered on the main thread by getProductInfoByIdentifier.
     */
    public interface ProductListener {
        public void onGetProductInfoSuccessed(Product product);

        public void onGetProductInfoFail(String msg);
    }

    /**
     * onOrderCreated gets an order id that may be "" when the plugin reply lacks one, and
     * onChargePageFinished covers every non-order outcome.
     */
    public interface ChargeCallback {
        void onChargePageFinished();

        void onOrderCreated(String extral_info, String server_id, String order_id);
    }

    /**
     * Called on the main thread with the identifier the caller passed to purchaseProduct.
     */
    public interface PurchaseCallback {
        void onPurchaseSucceeded(String mIdentifier);

        void onPurchaseFailed(String mIdentifier, String msg);
    }

}
