/*
 * Runs one payment or charge session for an item found by the launching intent's identifier, and
 * reports the outcome to PaymentPlugin.onTransactionFinished. onCreate either opens the charge
 * center (show type 2), which fetches charge info and shows a method list or the last-used method,
 * or calls preparePayment, which resolves the method and plugin and sets the order-creation flags.
 * startPaymentPlugin then creates a server order first or calls pay, and pay leads to
 * commonPayAction, which fills the shared params map and posts a StartPayRunnable. Results from
 * ChargeResultHandler, onActivityResult, the order request and onDestroy are passed to
 * notifyTransaction, which sets finished and ends the activity unless an order was only created.
 * Lifecycle events are forwarded to the chosen plugin, and every dialog the activity holds is
 * dismissed on destroy.
 */
package com.privebex.android.payment.frame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privebex.android.PriveBex;
import com.privebex.android.notice.NoticeDialog;
import com.privebex.android.payment.frame.OrderIdDisturber;
import com.privebex.android.payment.frame.OrderManager;
import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.SecuritySoftwareDetector;
import com.privebex.android.payment.frame.bean.ChargeMethod;
import com.privebex.android.payment.frame.bean.ChargeWrapper;
import com.privebex.android.payment.frame.bean.Item;
import com.privebex.android.payment.frame.bean.Payment;
import com.privebex.android.payment.frame.service.F1Service;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.BasicConfig;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.IdGenerator;
import com.privebex.lib.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PriveBexActivity extends Activity {

	private static final String TAG = "PriveBexActivity";

	/**
	 * Set in preparePayment and used there to look up the plugin named by the payment method.
	 */
	private PluginBridge pluginManager = null;
	/**
	 * Singleton fetched in onCreate. It supplies strings, methods and items, runs posted
	 * runnables, and receives the final transaction result.
	 */
	PaymentPlugin paymentPlugin;

	/** 关闭支付activity */
	public static final int METHOD_CLOSE_PAYING = -2;

	/**
	 * Echoed back unchanged in the result bundle. A fixed default is used when the intent lacks
	 * the extra.
	 */
	private int transactionId;

	/**
	 * Found by identifier in onCreate, which finishes at once when the lookup returns null.
	 */
	Item item;
	/**
	 * Resolved in preparePayment. Its need* flags steer startPaymentPlugin, commonPayAction and
	 * pay.
	 */
	private PaymentMethod paymentMethod;

	ResourceManager resourceManager;

	/**
	 * Handed to createPaymentListDialog together with the cached balance.
	 */
	boolean balanceEnabled = false;
	public static final String TEL = "4000000000";
	public static final String COMPANY = "Example Company";

	/** 不同支付插件对应的具体支付通道 */
	AbstractPaymentPlugin plugin = null;
	/**
	 * Default for the sms_code extra in onActivityResult. A returned value equal to it leaves
	 * sms_statue out of the result message.
	 */
	private static final int DEFAULT_SMS_CODE = 991;
	private String roleId;

	/** 是否已结束 */
	boolean finished;
	/** 啟動參數來源 */
	int showType;
	/** 玩家当前折扣 */
	private double discount;
	float price;
	/**
	 * The what value that showNoticeDialog puts on its messages for NoticeHandler.
	 */
	private static final int NOTICE_MESSAGE = 1;
	NoticeDialog noticeDialog;

	/**
	 * Built with a reference to this activity so that delayed notice messages can reach it.
	 */
	Handler handler = new NoticeHandler(this);

	private static final String NOTICE_FLAG_KEY = "payment.notice.flag";
	private static final String NOTICE_CONTENT_KEY = "payment.notice.content";

	/**
	 * Only ORIENTATION_LANDSCAPE gives true. Portrait, square and undefined orientations all give
	 * false.
	 */
	final boolean isLandscape() {
		final int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			return true;
		case Configuration.ORIENTATION_PORTRAIT:
			return false;
		}
		return false;
	}

	/**
	 * The title and content are read from ChargeWrapper.chargeWrapper when this method is called,
	 * not when the message is handled, and arrive as a two-entry map after delay milliseconds.
	 */
	public void showNoticeDialog(final long delay) {
		final Message m = handler.obtainMessage();
		m.what = NOTICE_MESSAGE;
		final HashMap<String, String> messageMap = new HashMap<String, String>();
		messageMap.put("title", ChargeWrapper.chargeWrapper.noticeTitle);
		messageMap.put("content", ChargeWrapper.chargeWrapper.noticeContent);
		m.obj = messageMap;
		handler.sendMessageDelayed(m, delay);
	}

	/**
	 * Built fresh in preparePayment, but only once that method gets past its argument checks, and
	 * later extended by generateParamsFromConfig and generateOrderId. ChargeResultHandler and
	 * onActivityResult read order.id from it.
	 */
	HashMap<String, Object> params;

	/** 等待对话框 */
	ProgressDialog loadingDialog;

	/**
	 * Any current loading dialog is dismissed first, so only one is referenced at a time. Creating
	 * the new dialog is posted to paymentPlugin instead of being done here.
	 */
	final void showWaitDialog(final String message) {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (final Exception e) {
			}
			loadingDialog = null;
		}
		paymentPlugin.post(new ShowWaitDialogRunnable(this, message));
	}

	/**
	 * Dismiss errors are swallowed and the field is cleared either way, so a second call does
	 * nothing. The two close helpers below follow the same pattern.
	 */
	void closeLoadingDialog() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (final Exception e) {
			}
			loadingDialog = null;
		}
	}

	private void closePaymentDialog() {
		if (paymentDialog != null) {
			try {
				paymentDialog.dismiss();
			} catch (final Exception e) {
			}
			paymentDialog = null;
		}
	}

	void closeLastPaymentDialog() {
		if (lastPaymentDialog != null) {
			try {
				lastPaymentDialog.dismiss();
			} catch (final Exception e) {
			}
			lastPaymentDialog = null;
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		if (plugin != null) {
			plugin.onNewIntent(this, intent);
		}
	}

	/**
	 * Stamped once per instance; the generated order id and the timing values in notifyTransaction
	 * are all measured from it.
	 */
	private long startTime;// 支付流程启动的时间,作为订单ID的一部分

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onCreate");
		}

		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		paymentPlugin = PaymentPlugin.getInstance();
		final Intent intent = getIntent();
		// The -1 defaults for method and methods_count are the values that preparePayment rejects
		// as invalid args.
		methodId = intent.getIntExtra("method", -1);
		transactionId = intent.getIntExtra("transaction_id", -211901085);
		methodsCount = intent.getIntExtra("methods_count", -1);
		// 2 selects the charge center; any other value takes the direct payment path.
		showType = intent.getIntExtra("show_type", 1);
		discount = intent.getFloatExtra("discount", 1);
		final String identifier = intent.getStringExtra("identifier");

		// finished is set before finish() so that onDestroy does not report an extra CANCEL for a
		// session that never started.
		if (TextUtils.isEmpty(identifier)) {
			finished = true;
			finish();
		} else {
			extraInfo = intent.getStringExtra("extral_info");
			serverId = intent.getStringExtra("server_id");
			roleId = intent.getStringExtra("role_id");
			description = intent.getStringExtra("desc_online");
			// When the intent gives no point, the order is created after payment.
			orderPoint = intent.getIntExtra("point", PriveBex.PAY_AFTER_CREATED);
			item = paymentPlugin.findItemByIdentifier(identifier);
			if (item == null) {
				finished = true;
				finish();
			} else {
				// The payment module's string and drawable paths are registered and committed
				// before either flow builds any dialog.
				resourceManager = new ResourceManager(PriveBexCache.get().getApplicationContext());
				resourceManager.addStringPath("privebex/payment", "string", "values.xml");
				resourceManager.addDrawablePath("privebex/payment", "drawable");
				resourceManager.commit();

				if (showType == 2) {
					// 显示充值中心
					showChargeCenter();

				} else {
					// The item's own price is passed, so the direct path always pays the
					// configured product price.
					preparePayment(methodId, item.product.price);
					// No plugin means preparePayment has already reported why and finished.
					if (plugin == null) {
						// A null plugin means preparePayment has already called notifyTransaction,
						// which finishes the activity.
						return;
					}
					plugin.onCreate(this, savedInstanceState);

					// params exists here because a non-null plugin is only set after
					// preparePayment has built the map.
					params.put("pay_from", Count.VALUE_CASUAL);
					startPaymentPlugin();
				}
			}
		}
	}

	/**
	 * Used by a fixed-price charge center. Without login, an ERROR result ends the activity.
	 * Otherwise a wait dialog is shown and LdbBalanceCallback gets the price along with the charge
	 * info.
	 */
	private void requestLdbBalanceFromServer(final float price) {
		if (!isLogin()) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			notifyTransaction(new PluginResult(Status.ERROR, "请先登录"));
		} else {
			showWaitDialog(paymentPlugin.getString("wait_for_server_response"));
			ChargeWrapper.requestChargeInfo(new LdbBalanceCallback(this, price));
		}
	}

	/**
	 * True when the intent carried a price. It is passed to both method dialogs and shapes the
	 * charge-center branch.
	 */
	private boolean fixedPrice;
	String extraInfo;
	String serverId;
	private String description;
	private int orderPoint;

	private void showChargeCenter() {
		LogUtil.d(TAG, "showChargeCenter");
		final Intent intent = getIntent();
		// -1 is the default when no price extra is present. For example, a price of 30 gives
		// fixedPrice true and a balance request, while an absent price falls through to the last
		// method or the full list.
		final float price = intent.getFloatExtra("price", -1);
		LogUtil.d(TAG, "showChargeCenter mPrice=" + price);
		fixedPrice = price != -1;
		LogUtil.d(TAG, "showChargeCenter isFix = " + fixedPrice);
		// -1 is treated as "no earlier method". A successful charge writes last_method_id in
		// onActivityResult and ChargeResultHandler.
		lastMethodId = BasicConfig.getInt("last_method_id");
		// 固定价格时先查询乐点宝余额
		if (fixedPrice) {
			requestLdbBalanceFromServer(price);
			LogUtil.d(TAG, "showChargeCenter isFix true methodId = " + lastMethodId);
		} else {
			LogUtil.d(TAG, "showChargeCenter isFix false methodId = " + lastMethodId);
			if (lastMethodId != -1) {
				showLastPayment(lastMethodId, price);
			} else {
				showPaymentList(price);
			}
		}

	}

	/**
	 * Needs the same four login values as isLogin. PaymentListCallback receives the price once
	 * charge info arrives.
	 */
	final void showPaymentList(final float price) {
		LogUtil.d(TAG, "showPaymentList");
		if (!isLogin()) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			notifyTransaction(new PluginResult(Status.ERROR, "请先登录"));
		} else {
			showWaitDialog(paymentPlugin.getString("wait_for_server_response"));
			ChargeWrapper.requestChargeInfo(new PaymentListCallback(this, price));
		}
	}

	/** 上次的支付方式 */
	int lastMethodId = -1;

	ChargeMethod chargeMethod = null;

	/**
	 * The current method-list dialog. ChargeResultHandler checks it before updating the balance
	 * display.
	 */
	Dialog paymentDialog;

	/**
	 * Builds the list from the charge info and balance cached in ChargeWrapper.chargeWrapper, so a
	 * charge-info request must have filled them first. It also reports a game-center view event
	 * for the product.
	 */
	final void displayPaymentList(final float price) {
		paymentDialog = PaymentDialogFactory.createPaymentListDialog(this, description, price, fixedPrice,
				ChargeWrapper.chargeWrapper.result, balanceEnabled, ChargeWrapper.chargeWrapper.balance,
				// listener
				new PaymentListListener(this));
		paymentDialog.setOnKeyListener(new PaymentListKeyListener(this));
		paymentDialog.show();
		Count.onActionReportEventOne(item.product.id, Count.GAME_CENTER_INTERFACE, "");
	}

	/**
	 * Known method ids map to their click event keys. For example, 132 reports LEDOUBI_CLICK with
	 * "132". Any other id still reports its id, but with an empty key.
	 */
	final void countWithMethod(final int methodid, final String pay_from) {
		final String transaction_method_id = methodid + "";
		String key_name = "";
		switch (methodid) {
		case 31:
			key_name = Count.ALIPAY_CLICK;
			break;
		case 27:
			key_name = Count.UPMP_CLICK;
			break;
		case 44:
			key_name = Count.YILIAN_CLICK;
			break;
		case 23:
			key_name = Count.TENPAY_CLICK;
			break;
		case 132:
			key_name = Count.LEDOUBI_CLICK;
			break;
		case 41:
			key_name = Count.CARD_PAY_CLICK;
			break;
		case 45:
			key_name = Count.CARD_19PAY_CLICK;
			break;
		case 79:
			key_name = Count.WECHAT_PAY_CLICK;
			break;
		default:
			break;
		}

		LogUtil.i(TAG, key_name.toString());

		Count.onActionReportEvent(item.product.id, key_name, pay_from, transaction_method_id);
	}

	/** 最后一次支付的对话框 */
	Dialog lastPaymentDialog;

	/**
	 * getMethod must return a method for this id, since its description is read without a null
	 * check. LastPaymentCallback gets that method and the price when charge info arrives.
	 */
	final void showLastPayment(final int methodId, final float price) {
		LogUtil.d(TAG, "showLastPayment:" + methodId);
		this.methodId = methodId;
		final ChargeMethod mChargeMethod = new ChargeMethod();
		mChargeMethod.identifier = methodId;
		final PaymentMethod paymentMethod = paymentPlugin.getMethod(methodId);
		mChargeMethod.name = paymentMethod.description;
		showWaitDialog(paymentPlugin.getString("wait_for_server_response"));
		ChargeWrapper.requestChargeInfo(new LastPaymentCallback(this, paymentMethod, price));
	}

	/**
	 * The dialog shows the given method together with the description and fixed-price flag taken
	 * from the intent.
	 */
	final void showLastPaymentDialog(final ChargeMethod method, final float price) {
		lastPaymentDialog = PaymentDialogFactory.createLastPaymentDialog(this, description, price, fixedPrice, method,
				// listener
				new LastPaymentListener(this)

		);
		lastPaymentDialog.setOnKeyListener(new LastPaymentKeyListener(this));
		lastPaymentDialog.show();
	}

	/**
	 * Sends only the channel id and waits for the server's answer on the calling thread.
	 */
	private Object requestPaymentNotice() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channel", PriveBexCache.get().getChannelId());
		return RequestExecutor.makeBlockRequest("GET", "get_ldb_notice", params, 1048833, null);
	}

	// 获取的id
	int methodId;
	// 总共拥有多少个充值方式可选
	private int methodsCount;

	/**
	 * The checks run in a fixed order: a close request becomes CANCEL, then bad arguments or an
	 * owned item become ERROR, and only then is the method resolved. The intent's order point sets
	 * the three order flags first. The plugin's getCreateOrderPoint then overrides them for points
	 * 1 to 4, while any other point keeps the intent's flags.
	 */
	final void preparePayment(final int methodId, final float price) {

		this.methodId = methodId;
		// The price is written onto the item before any check, so it stays changed even when this
		// call reports an error.
		item.product.price = price;
		pluginManager = PluginBridge.getInstance(this);

		// METHOD_CLOSE_PAYING makes this a plain CANCEL and no plugin is loaded.
		if (this.methodId == METHOD_CLOSE_PAYING) {
			notifyTransaction(new PluginResult(Status.CANCEL));
		} else if (item == null || this.methodId == -1 || methodsCount <= 0) {
			Log.e(TAG, "unknown arguments passed in");
			notifyTransaction(new PluginResult(Status.ERROR, "invalid args"));
		} else if (item.isOwned) {
			Log.e(TAG, "product already owned.");
			notifyTransaction(new PluginResult(Status.ERROR, "already owned"));
		} else {
			paymentMethod = paymentPlugin.getMethod(this.methodId);
			if (paymentMethod == null) {
				// reported below, once params are built
			} else if (this.orderPoint == PriveBex.PAY_BEFORE_CREATED) {
				paymentMethod.needCreateOrderFromServer = true;
				paymentMethod.needGenerateOrder = false;
				paymentMethod.needCreateOrderAfterPaid = false;
			} else if (this.orderPoint == PriveBex.PAY_AFTER_CREATED) {
				paymentMethod.needCreateOrderFromServer = false;
				paymentMethod.needGenerateOrder = false;
				paymentMethod.needCreateOrderAfterPaid = true;
			}
			// The map is built even when no method was found, and the error is reported just after
			// it.
			params = new HashMap<String, Object>();
			params.put("context", this);
			params.put("tel", TEL);
			params.put("company", COMPANY);
			params.put("name", item.product.name);

			params.put("desc", item.product.description);

			params.put("price", price);

			params.put("game.name", DeviceUtil.getGameName(this));
			params.put("id", item.product.id);
			params.put("identifier", item.product.identifier);
			params.put("icon", item.product.icon);
			params.put("extraInfo", extraInfo);
			params.put("serverId", serverId);
			params.put("roleId", roleId);
			params.put("type", item.product.type);
			params.put("methodid", methodId + "");
			params.put("discount", discount + "");
			// A non-empty discount table from cached charge info replaces the intent's discount
			// string under the same key.
			if (ChargeWrapper.chargeWrapper != null && ChargeWrapper.chargeWrapper.discount.size() != 0) {
				params.put("discount", ChargeWrapper.chargeWrapper.discount);// 设置真实的折扣点
			}
			// A cached balance of "-1" is left out of params.
			if (ChargeWrapper.chargeWrapper != null && !"-1".equals(ChargeWrapper.chargeWrapper.balance)) {
				params.put("balance", ChargeWrapper.chargeWrapper.balance);// 乐点宝余额
			}
			if (paymentMethod == null) {
				Log.e(TAG, "found no method in payment_config.xml, id=" + this.methodId);
				notifyTransaction(new PluginResult(Status.ERROR, "config error"));
			} else {
				final String pluginName = paymentMethod.pluginName;
				if (TextUtils.isEmpty(pluginName)) {
					Log.e(TAG, "method in payment_config.xml maps an empty plugin, id=" + this.methodId);
					notifyTransaction(new PluginResult(Status.ERROR, "config error"));
				} else {

					// From here the plugin field is non-null, which onCreate treats as the sign
					// that preparation succeeded.
					plugin = (AbstractPaymentPlugin) pluginManager.getPlugin(pluginName);
					final int point = plugin.getCreateOrderPoint(paymentMethod);
					Log.d(TAG, "point:" + point);
					// For example, point 3 sets only needGenerateOrder, so commonPayAction may
					// build a local order id. Point 4 clears all three flags, and
					// startPaymentPlugin and commonPayAction also test for 4 directly.
					switch (point) {
					case 1:
						paymentMethod.needCreateOrderFromServer = true;
						paymentMethod.needCreateOrderAfterPaid = false;
						paymentMethod.needGenerateOrder = false;
						break;
					case 2:
						paymentMethod.needCreateOrderAfterPaid = true;
						paymentMethod.needCreateOrderFromServer = false;
						paymentMethod.needGenerateOrder = false;
						break;
					case 3:
						paymentMethod.needCreateOrderFromServer = false;
						paymentMethod.needCreateOrderAfterPaid = false;
						paymentMethod.needGenerateOrder = true;
						break;
					case 4:
						paymentMethod.needCreateOrderAfterPaid = false;
						paymentMethod.needCreateOrderFromServer = false;
						paymentMethod.needGenerateOrder = false;
						break;
					}
					paymentPlugin.modifyPaymentMethod(paymentMethod);
				}
			}
		}
	}

	private AlertDialog paidNotifyDialog;
	private BroadcastReceiver packageReceiver;

	/**
	 * Runs each time the window regains focus for a method with showPaidNotify. A new dialog is
	 * built when none exists yet or the session is still open. Back cannot cancel it, and a
	 * failure to show it is printed only while the session is open.
	 */
	private void showPaidNotify() {
		if (paidNotifyDialog == null || !finished) {
			final AlertDialog.Builder builder = new PaidNotifyDialogBuilder(this, this);
			builder.setTitle(paymentPlugin.getString("paid_notify_title"));
			builder.setMessage(paymentPlugin.getString("paid_notify_msg"));
			builder.setPositiveButton(paymentPlugin.getString("paid_notify_ok"),
			// listener
					new PaidNotifyPositiveListener(this));
			builder.setNegativeButton(paymentPlugin.getString("paid_notify_cancel"),
			// listener
					new PaidNotifyNegativeListener(this));
			builder.setOnCancelListener(new PaidNotifyCancelListener(this));
			builder.setCancelable(false);
			try {
				paidNotifyDialog = builder.create();
				paidNotifyDialog.show();
			} catch (final Exception e) {
				if (!finished) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 创建订单的回调 */
	interface PaymentCallback {
		public void onSuccess(Map<String, Object> data);

		public void onError(String errorMessage);
	}

	private PaymentCallback orderCallback = new CreateOrderCallback(this);

	/**
	 * 统一的调用入口
	 */
	final void startPaymentPlugin() {
		// 需要先向服务器创建订单时走 createOrder，否则直接支付
		if (paymentMethod.needCreateOrderFromServer || 2 == showType
				&& plugin.getCreateOrderPoint(paymentMethod) != 4
		|| (plugin.getCreateOrderPoint(paymentMethod) != 4 && "1".equals(PriveBexCache.get().getConfig("game_type")))) {
			createOrder(orderCallback);
		} else {
			pay();
		}
	}

	// 将商品的支付配置合并到参数中
	private void generateParamsFromConfig() {
		final String payConfigKey = paymentMethod.payConfigKey;
		if (!TextUtils.isEmpty(payConfigKey)) {
			if (item.payConfig == null) {
				throw new RuntimeException("products.txt is error!!!");
			}
			final HashMap map = item.payConfig.get(payConfigKey);
			if (map != null) {
				final HashMap<String, Object> params = this.params;
				for (final String k : (Set<String>) map.keySet()) {
					params.put(k, map.get(k));
				}
			}
		}
	}

	/**
	 * 通用的创建订单号方式
	 */
	private void generateOrderId() {
		final String orderId = (String) PriveBexCache.get().get("user_id") + "_"
				+ (String) PriveBexCache.get().get("game_id") + "_"
						+ PriveBexCache.get().getChannelId() + "_" + item.product.id + "_" + startTime;
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "before disturbing, orderId=" + orderId);
		}
		String resultId = OrderIdDisturber.disturb(orderId);
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "after disturbing, orderId=" + resultId);
		}
		params.put("order.id", resultId);
	}

	/**
	 * Resource获取的对象
	 */
	@Override
	public AssetManager getAssets() {
		final com.privebex.lib.dex.DexPlugin plugin = com.privebex.lib.dex.DexPluginManager.getInstance(this)
				.getPlugin(PaymentPlugin.getInstance().getCurPackageName());
		AssetManager am = null;
		if (plugin != null) {
			LogUtil.d(TAG, "getAssets for dex");
			am = plugin.assetManager;
		} else {
			LogUtil.d(TAG, "getAssets for super");
			am = super.getAssets();
		}
		return am;
	}

	@Override
	public Resources getResources() {

		final com.privebex.lib.dex.DexPlugin plugin = com.privebex.lib.dex.DexPluginManager.getInstance(this)
				.getPlugin(PaymentPlugin.getInstance().getCurPackageName());
		return plugin != null ? plugin.resources : super.getResources();
	}

	/**
	 * A local order id is generated only when the method asks for one, the product is not an
	 * online charge, the plugin's point is not 4 and game_type is "2". Otherwise params keeps any
	 * order.id it already has. The payment itself starts later, in the posted StartPayRunnable.
	 */
	final void commonPayAction() {
		generateParamsFromConfig();
		if (paymentMethod.needGenerateOrder// 此节点写入订单号
				&& item.product.type != PriveBex.Product.TYPE_ONLINE_CHARGE
				&& plugin.getCreateOrderPoint(paymentMethod) != 4
				&& "2".equals(PriveBexCache.get().getConfig("game_type"))) {

			generateOrderId();
		}
		paymentPlugin.post(new StartPayRunnable(this));

	}

	Dialog exitDialog = null;

	private void showExitDialog() {
		exitDialog = PaymentDialogFactory.createExitDialog(this, new ExitDialogListener(this));
		exitDialog.show();
	}

	/**
	 * A method that needs a companion app must name its package, otherwise this throws. If that
	 * app is not installed, the install prompt and a package-added receiver are set up, and
	 * commonPayAction still runs right after.
	 */
	final void pay() {
		if (paymentMethod.needRelatedApk) {
			final String p = paymentMethod.relatedApkPackage;
			if (TextUtils.isEmpty(p)) {
				throw new RuntimeException("need related apk, but attribute 'relatedApkPackage' was not set");
			}
			// 需要第三方apk

			try {
				getPackageManager().getPackageInfo(p, 0);// 已经安装
			} catch (final PackageManager.NameNotFoundException e) {
				// 未安装,需要去安装
				showInstallPluginDialog();
				registerThirdPartPayPackageReceiver(p);
			}
		}
		commonPayAction();
	}

	AlertDialog installPluginDialog;

	// 弹出提示装插件的对话框
	private void showInstallPluginDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(paymentPlugin.getString("tips_install_apk_plugin"));
		builder.setNegativeButton(paymentPlugin.getString("not_installed"),
		// listener
				new InstallPluginNegativeListener(this));
		builder.setOnCancelListener(new InstallPluginCancelListener(this));
		installPluginDialog = builder.show();
	}

	/**
	 * Dismiss errors are swallowed and the field is always cleared.
	 */
	void closeInstallPluginDialog() {
		if (installPluginDialog != null) {
			try {
				installPluginDialog.dismiss();
			} catch (final Exception e) {
			}
			installPluginDialog = null;
		}
	}

	/**
	 * finished is set first so that onDestroy does not send a second CANCEL. CREATED_ORDER leaves
	 * the activity open, and every other status finishes it. Error messages that match known
	 * strings show a toast. The caller is told only when closing was requested, the status is OK
	 * or WAIT, or there is at most one method, so with several methods an ERROR or CANCEL is not
	 * passed on from here.
	 */
	final void notifyTransaction(final PluginResult result) {
		finished = true;
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "notify transaction result...");
		}
		if (paidNotifyDialog != null && paidNotifyDialog.isShowing()) {
			paidNotifyDialog.dismiss();
		}
		final PluginResult.Status status = result.getStatus();

		if (status != Status.CREATED_ORDER) {
			finish();
		}
		if (status == Status.ERROR) {
			final String message = result.getMessage();
			LogUtil.d(TAG, "notifyTransaction ERROR:" + (message == null ? "" : message));
			if ("not_supported".equals(message)) {
				paymentPlugin.makeToast(paymentPlugin.getString("method_not_supported"));
			}
			if (message != null && message.equals(paymentPlugin.getString("NETWORK_ERROR"))) {
				paymentPlugin.makeToast(paymentPlugin.getString("NETWORK_ERROR"));
			}
			if (message != null && message.equals(paymentPlugin.getString("login_error"))) {
				paymentPlugin.makeToast(paymentPlugin.getString("login_error"));
			}
		}
		if (methodId == METHOD_CLOSE_PAYING || status == PluginResult.Status.OK || status == Status.WAIT || methodsCount <= 1) {
			final Bundle data = new Bundle();
			final int type = item.product.type;
			data.putInt("transaction_id", transactionId);
			data.putInt("type", type);
			data.putString("product_id", item.product.id);
			data.putInt("method", methodId);
			data.putString("identifier", item.product.identifier);
			data.putFloat("price", item.product.price);
			// 8 for online-charge products and 2 otherwise, matching the order types used by
			// createOrderBeforePaid.
			data.putInt("order_type", type == PriveBex.Product.TYPE_ONLINE_CHARGE ? 8 : 2);
			if (status == PluginResult.Status.OK) {
				final String act_id = paymentPlugin.getCurrentGivensId();
				if (act_id != null) {
					data.putString("act_id", act_id);
				}
				// Times are whole seconds. For example, a result arriving 90,500 ms after
				// startTime gives callback_use_time 90.
				final Bundle order_details = new Bundle();
				// 客户端时间戳
				order_details.putLong("client_time", startTime / 1000);
				// 回调使用时间（秒）
				order_details.putLong("callback_use_time", (System.currentTimeMillis() - startTime) / 1000);
				// 网络类型
				order_details.putString("net_type", DeviceUtil.getNetType(this));
				// ip地址
				order_details.putString("ip", DeviceUtil.getIpAddress());
				// 安全软件
				String se = new SecuritySoftwareDetector().detect(this);
				order_details.putString("security_software", se);
				// 获取操作系统内部编译版本号
				String os = (DeviceUtil.isPackageInstalled(this, "com.miui.backup") ? "MIUI-" : ("")) + Build.VERSION.INCREMENTAL;
				order_details.putString("os", os);

				order_details.putString("imsi", DeviceUtil.getImsi(this));
				order_details.putString("imei", DeviceUtil.getImei(this));
				order_details.putString("apk_sign", DeviceUtil.getApkSign(this));
				// Message type 2 is cast to a JSON object. Each non-null entry is copied into
				// order_details as a string, and entries that fail as strings are printed and
				// skipped. The method id is added to the message after the copy, so it does not
				// appear in order_details.
				if (result.getMessageType() == 2) {
					final JsonObject message = (JsonObject) result.getRawMessage();
					final Set<Map.Entry<String, JsonElement>> keySet = message.entrySet();
					if (keySet.size() > 0) {
						for (final Map.Entry<String, JsonElement> entry : keySet) {
							try {
								if (entry.getValue() != null && !entry.getValue().isJsonNull()) {
									order_details.putString(entry.getKey(), entry.getValue().getAsString());
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					}
					message.addProperty("method", methodId);
				}
				data.putBundle("order_details", order_details);
			}
			paymentPlugin.onTransactionFinished(plugin, data, result, showType);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onResume");
		}
		// Registers this activity as the current one in the shared cache every time it resumes.
		PriveBexCache.get().setCurrentActivity(this);
		if (plugin != null) {
			plugin.onResume(this);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
		}
		if (plugin != null) {
			plugin.onWindowFocusChanged(this, hasFocus);
		}
		// Focus gains while a paid-notify method is active can show the paid notice more than
		// once.
		if (hasFocus && paymentMethod != null && paymentMethod.showPaidNotify) {
			showPaidNotify();
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** 是否已经充值完成 */
	boolean chargeCompleted;

	/**
	 * plugin must be non-null here. A success in a charge flow records the method and price, and
	 * unless chargeOnce is set nothing is reported and the activity stays open. Failures are
	 * reported only outside charge flows.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (plugin.isTransactionSuccess(requestCode, resultCode, data)) {
			// 充值成功
			if (item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || showType == 2) {
				chargeCompleted = true;
				BasicConfig.putInt("last_method_id", methodId);
				BasicConfig.putFloat("last_payment_price", item.product.price);
				if (!paymentPlugin.getChargeOnce()) {
					return;
				}
			}

			PluginResult result = null;

			// type_payment_net 1 gives a bare OK. Otherwise the string extras from order_extras,
			// plus any sms code, form the JSON message.
			if (data.getIntExtra("type_payment_net", -1) == 1) {
				result = new PluginResult(Status.OK);
			} else {
				final JsonObject jsonObject = new JsonObject();
				final Bundle order_extras = data.getBundleExtra("order_extras");
				if (order_extras != null && order_extras.size() > 0) {
					for (final String key : order_extras.keySet()) {
						jsonObject.addProperty(key, order_extras.getString(key));
					}
				}

				int smsCode = data.getIntExtra("sms_code", DEFAULT_SMS_CODE);
				if (smsCode != DEFAULT_SMS_CODE) {
					jsonObject.addProperty("sms_statue", smsCode);
					if (SdkConfig.DEBUG) {
						Log.i(TAG, "sms_code=" + smsCode);
					}
				}
				result = new PluginResult(Status.OK, jsonObject);
			}
			// order_id is added when the raw message lacks it and the payment has an order id.
			String orderId = (String) params.get("order.id");
			JsonObject rawMessage = (JsonObject) result.getRawMessage();
			if (rawMessage == null) {
				rawMessage = new JsonObject();
			}
			if (!rawMessage.has("order_id") && orderId != null) {
				rawMessage.addProperty("order_id", orderId);
			}
			result.setRawMessage(rawMessage);
			notifyTransaction(result);
		} else if (item.product.type != PriveBex.Product.TYPE_ONLINE_CHARGE && showType != 2) {
			notifyTransaction(new PluginResult(Status.ERROR));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onPause");
		}
		if (plugin != null) {
			plugin.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onStop");
		}
		// F1Service runs only while the activity is stopped. onStart and onDestroy stop it again.
		startService(new Intent(this, F1Service.class));
	}

	@Override
	protected void onDestroy() {
		if (SdkConfig.DEBUG) {
			Log.i(TAG, "onDestroy");
		}
		if (plugin != null) {
			plugin.onDestroy(this);
		}

		// A failure while dismissing the notice dialog is ignored so that the teardown below still
		// runs.
		try {
			if (noticeDialog != null) {
				noticeDialog.dismiss();
			}
		} catch (final Exception e) {

		}
		super.onDestroy();
		// Unregistered here so that a receiver left over from pay does not outlive the activity.
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (final Exception e) {
			}
			loadingDialog = null;
		}
		if (installPluginDialog != null) {
			try {
				installPluginDialog.dismiss();
			} catch (final Exception e) {
			}
			installPluginDialog = null;
		}
		if (paymentDialog != null) {
			try {
				paymentDialog.dismiss();
			} catch (final Exception e) {
			}
			paymentDialog = null;
		}
		if (lastPaymentDialog != null) {
			try {
				lastPaymentDialog.dismiss();
			} catch (final Exception e) {
			}
			lastPaymentDialog = null;
		}
		// A session that ends without any result, for example when the system destroys the
		// activity, is reported as CANCEL.
		if (!finished) {
			if (SdkConfig.DEBUG) {
				Log.i(TAG, "destroyed unexpectedly");
			}
			notifyTransaction(new PluginResult(PluginResult.Status.CANCEL));
		}
		stopService(new Intent(this, F1Service.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopService(new Intent(this, F1Service.class));
	}

	/**
	 * 创建订单
	 * 
	 * @param callback
	 */
	private void createOrder(final PaymentCallback callback) {

		showWaitDialog(paymentPlugin.getString("wait_for_server_response"));

		if (!isLogin()) {
			closeLoadingDialog();
			if (SdkConfig.getRunMode() != 1) {
				callback.onError(paymentPlugin.getString("NETWORK_ERROR"));
			} else {
				callback.onError(paymentPlugin.getString("login_error"));
			}
			return;
		}
		if (DeviceUtil.isNetworkAvailable(this)) {
			createOrderBeforePaid(callback);
			return;
		}

		closeLoadingDialog();
		callback.onError(paymentPlugin.getString("NETWORK_ERROR"));
	}

	/**
	 * 判断是否已经登录，并且检查信息是否完整
	 * 
	 * @return 已登录且信息完整时为 true
	 */
	private boolean isLogin() {
		final Object gameId = PriveBexCache.get().get("game_id");
		final Object userId = PriveBexCache.get().get("user_id");
		final Object token = PriveBexCache.get().get("access_token");
		final Object Secret = PriveBexCache.get().get("token_secret");
		if (gameId == null || userId == null || token == null || Secret == null) {
			LogUtil.e(TAG, "gameId|userId|token|Secret is empty!");

			return false;
		}

		return true;
	}

	/**
	 * Charge flows, and plugins whose order type is 8, replace product_id with "2" followed by a
	 * generated id and use order type 8. Other flows keep the item's id with type 2. The plugin
	 * may edit param before the request is sent.
	 */
	private void createOrderBeforePaid(final PaymentCallback callback) {

		final HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("product_id", item.product.id);
		int orderType = 2;
		if (item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || showType == 2
				|| plugin.getOrderType() == 8) {
			LogUtil.d(TAG, "add online server_id/extral_info ");
			param.put("product_id", "2" + IdGenerator.generate());
			param.put("p_version", 1);
			orderType = 8;
		}
		param.put("discount", discount + "");
		param.put("extral_info", extraInfo);
		param.put("server_id", serverId);
		// ------------特殊回调-------------
		if (plugin != null) {
			plugin.orderCreateBeforePaid(param);
		}
		// ------------特殊回调-------------

		OrderManager.init();

		OrderManager.createOrder(methodId, orderType, item.product.price, param, false, new RequestCallback() {
			@Override
			public void onSuccess(final Object o) {
				closeLoadingDialog();
				final Payment payment = (Payment) o;
				// A missing payment or payment id is reported as NETWORK_ERROR.
				if (payment == null || payment.id == null) {
					closeLoadingDialog();
					callback.onError(paymentPlugin.getString("NETWORK_ERROR"));
				} else {
					// In a charge flow the caller first gets a CREATED_ORDER result with the order
					// id, which does not finish the activity, and then the callback still receives
					// the payment map.
					if (item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || showType == 2) {
						JsonObject data = new JsonObject();
						data.addProperty("extral_info", extraInfo);
						data.addProperty("server_id", serverId);
						data.addProperty("order_id", payment.id);

						PluginResult result = new PluginResult(Status.CREATED_ORDER, data);
						// 乐点宝不走finish
						notifyTransaction(result);
					}
					Map<String, Object> data = payment.toMap();
					callback.onSuccess(data);
					return;
				}
			}

			@Override
			public void onFail(final ServerError error) {
				closeLoadingDialog();
				// Error code 2 becomes an OK result with the message already_paid instead of being
				// passed to the callback as an error.
				if (error.err_code == 2) {
					PluginResult result = new PluginResult(Status.OK, "already_paid");
					notifyTransaction(result);
				} else {
					callback.onError(error.toString());
				}
			}
		});
	}

	/**
	 * One receiver instance is kept and built with the target package name, and it is registered
	 * for ACTION_PACKAGE_ADDED broadcasts with the package scheme.
	 */
	private void registerThirdPartPayPackageReceiver(final String targetPackage) {
		if (packageReceiver == null) {
			packageReceiver = new PackageAddedReceiver(this, targetPackage);
		}
		final IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_PACKAGE_ADDED);
		intent.addDataScheme("package");
		registerReceiver(packageReceiver, intent);
	}

	/**
	 * Safe to call more than once: a null receiver is skipped.
	 */
	void unregisterThirdPartPackageReceiver() {
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

}
