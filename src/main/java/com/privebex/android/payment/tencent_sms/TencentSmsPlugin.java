/*
 * Routes a purchase to a carrier SMS billing flow through TencentUnipayAPI, chosen by SIM
 * operator: code 3 means telecom, 2 unicom, anything else China Mobile. onInitialize loads strings
 * and probes the class path for a mobile billing SDK to set carrierType. onCreate builds
 * unipayApi, configures the mobile side from carrierType and calls init. pay records the counting
 * ids and a click event, then perform checks the request and posts a carrier runnable to the main
 * thread after 100 ms. The runnables and callbacks share this object's package-private fields.
 */
package com.privebex.android.payment.tencent_sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;
import com.tencent.unipay.offline.TencentUnipayAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯短代渠道插件
 */
public class TencentSmsPlugin extends AbstractPaymentPlugin implements OnAppInitListener {

	private final String TAG = "TencentSmsPlugin";
	
	/**
	 * 移动游戏基地计费标记
	 */
	public static final int CMCC_FLAG = 1;
	/**
	 * 移动MM计费标记
	 */
	public static final int CMMM_FLAG = 2;

	/**
	 * Set by CtPayCallback after its first fail or cancel so later ones are not reported again;
	 * the constructor starts it false.
	 */
	boolean failReported;
	/**
	 * Goods and point ids for the next SDK call, written by perform for telecom and unicom and by
	 * CmPayRunnable for MM, and read by the runnables when they run.
	 */
	String goodsId;
	// 腾讯计费点ID
	int pointId;
	// 腾讯SMS支付接口
	TencentUnipayAPI unipayApi;
	/**
	 * 支付计数所用的商品id和支付方式id
	 */
	String itemId,methodId;

	/**
	 * 支付返回结果处理器
	 */
	PluginResultHandler resultHandler;
	/**
	 * Bound to the main looper, so every carrier runnable and its SDK call runs on the UI thread,
	 * whichever thread called pay.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * 当前插件插件Id
	 */
	private static final int PAYMENT_ID = 29;

	/**
	 * 资源管理器,管理本插件中所使用的资源包的资源访问
	 */
	private ResourceManager resourceManager;
	/**
	 * Game-base goods and point ids, written by CmPayRunnable and kept as strings.
	 */
	String cmccGoodsId,cmccPointId;
	/**
	 * 服务电话
	 */
	private static final String SERVICE_PHONE = "4000000000";

	/**
	 * 公司名称
	 */
	private static final String COMPANY_NAME = "Example Corp";
	/**
	 * Error text for failed checks, reloaded on each pay call and also shown as a toast on the id
	 * checks.
	 */
	String notifyMessage;
	
	// 短代渠道的配置类型标记,默认值为-1,表示未检测到移动计费SDK
	int carrierType = -1;
	
	/**
	 * Reports true only if the TencentUnipayAPI class can be loaded; the false flag avoids running
	 * its static initializer, and any Throwable, including linkage errors, leaves the result
	 * false.
	 */
	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		try {
			Class.forName("com.tencent.unipay.offline.TencentUnipayAPI", false, this.getClass().getClassLoader());
			enabled = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return enabled;
	}
	
	public TencentSmsPlugin() {
		failReported = false;
		//itemId，methodId用作计数作用,初始化为空值，防止取值时出现空指针
		itemId = "";
		methodId = "";
	}


	/**
	 * 入口函数
	 */
	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler handler) {
		LogUtil.d(TAG, "tencent_sms pay...");
		// resourceManager comes from onInitialize; when the no_pay_method string is empty, the
		// built-in text is used.
		notifyMessage = resourceManager.getString("no_pay_method");
		if (TextUtils.isEmpty(notifyMessage) || notifyMessage == null) {
			notifyMessage = "没有可用的支付方式";
		}
		LogUtil.d(TAG, "tencent_sms notifyStr = " + notifyMessage);
		itemId = (String) params.get("id");
		methodId = (String) params.get("methodid");
		// 调用短代首次点击计数
		Count.onActionReportEventOne(itemId, Count.TENCENT_SMS_PAY_CLICK, methodId);
		perform(params, handler);
	}

	/**
	 * 执行方法
	 */
	private void perform(HashMap<String, Object> params, PluginResultHandler handler) {

		LogUtil.d(TAG, "perform");

		LogUtil.d(TAG, params.toString());

		// Replaced on each call, and callbacks read this field when a result arrives, so a result
		// from an earlier payment goes to the newest handler.
		this.resultHandler = handler;

		// 上下文
		final Context context = (Context) params.get("context");

		// 应用id
		final String offerId = (String) params.get("offer_Id");

		// 渠道id
		final String channelId = PriveBexCache.get().getChannelId();

		// 游戏id
		final String gameId = (String) params.get("game_Id");

		// 此参数针对移动短代进行支付使用
		final String cmCode = (String) params.get("cm_code");

		// 游戏名称
		final String gameName = (String) params.get("game.name");
		// 商品名称
		final String goodsName = (String) params.get("name");

		// params must hold a Boolean under isRepeat and a Float under price; an absent key fails
		// on unboxing and another type fails on the cast.
		boolean isRepeat = (Boolean) params.get("isRepeat");

		float price = (Float) params.get("price");
		
		// Price is truncated to whole units with a floor of 1: 6.9 becomes 6, 0.5 becomes 1, and
		// any negative price also becomes 1.
		int money = (int) price;
		if (price < 1) {
			money = 1;
		}

		LogUtil.d(TAG, "tencent_sms params offerId = " + offerId + "\n\r channelId = " + channelId + "\n\r gameId = "
				+ gameId + "\n\r cmCode = " + cmCode + "\n\r gameName = " + gameName + "\n\r goodsName = " + goodsName
				+ "\n\r isRepeat = " + isRepeat + "\n\r price = " + price + "\n\r money = " + money);
		// 判定电信号码,走电信短代
		if (isSimCardCT()) {
			LogUtil.d(TAG, "tencent_sms ct pay");
			final String ctGoodsId = (String) params.get("ct_goods_Id");
			final String ctPointId = (String) params.get("ct_point_Id");
			if (ctGoodsId == null || TextUtils.isEmpty(ctGoodsId) || ctPointId == null
					|| TextUtils.isEmpty(ctPointId)) {
				LogUtil.d(TAG, "tencent_sms ct goodsId is null or pointId is null");
				notifyPay(notifyMessage, Status.ERROR);
				showToastView(context, notifyMessage);
				Count.onActionReportEventOne(itemId, Count.TENCENT_SMS_PAY_FAIL, methodId);
				return;
			}
			goodsId = ctGoodsId;
			// Must be decimal int text, or parseInt throws before anything is posted.
			pointId = Integer.parseInt(ctPointId);
			LogUtil.d(TAG, "tencent_sms ct pay goodsId = " + goodsId + ",pointId = " + pointId);
			final int finalMoney = money;
			try {
				// The 100 ms delay defers the SDK call to a later main-thread pass; only
				// exceptions from posting are caught here, not exceptions thrown inside the
				// runnable.
				uiHandler.postDelayed(new CtPayRunnable(this, offerId, channelId, gameId, gameName, goodsName, finalMoney),
						100L);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (isSimCardCU()) {
			LogUtil.d(TAG, "tencent_sms cu pay");
			final String cuGoodsId = (String) params.get("cu_goods_Id");
			final String cuPointId = (String) params.get("cu_point_Id");
			if (cuGoodsId == null || TextUtils.isEmpty(cuGoodsId) || cuPointId == null
					|| TextUtils.isEmpty(cuPointId)) {
				LogUtil.d(TAG, "tencent_sms cu goodsId is null or pointId is null");
				notifyPay(notifyMessage, Status.ERROR);
				// 调用短代支付失败
				Count.onActionReportEventOne(itemId, Count.TENCENT_SMS_PAY_FAIL, methodId);
				showToastView(context, notifyMessage);
				return;
			}
			goodsId = cuGoodsId;
			pointId = Integer.parseInt(cuPointId);
			LogUtil.d(TAG, "tencent_sms ct pay goodsId = " + goodsId + ",pointId = " + pointId);
			final int finalMoney = money;
			try {
				uiHandler.postDelayed(new CuPayRunnable(this, offerId, channelId, gameId, gameName, goodsName, finalMoney),
						100L);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 走移动短代
			LogUtil.d(TAG, "tencent_sms cm pay");
			// The whole map is handed over because CmPayRunnable picks its own cm_ or cmcc_ ids
			// from it at run time; no ids are checked before posting on this path.
			final HashMap finalParams = params;
			final int finalMoney = money;
			final boolean finalIsRepeat = isRepeat;
			try {
				uiHandler.postDelayed(new CmPayRunnable(this, finalParams, context, cmCode, offerId, channelId, gameId, gameName,
						goodsName, finalMoney, finalIsRepeat), 100L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否为联通短代
	 */
	private boolean isSimCardCU() {
		// Operator code 2 from DeviceUtil marks a unicom SIM; both SIM checks read the application
		// context from the shared cache.
		Context context = PriveBexCache.get().getApplicationContext();
		int sim_cp = DeviceUtil.getSimOperator(context);
		return sim_cp == 2;
	}

	/**
	 * 判断是否为电信短代
	 */
	private boolean isSimCardCT() {
		Context context = PriveBexCache.get().getApplicationContext();
		int sim_cp = DeviceUtil.getSimOperator(context);
		return sim_cp == 3;
	}
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		// unipayApi exists only after this runs, and the runnables and onDestroy use it.
		unipayApi = new TencentUnipayAPI(activity);
		// 初始化Tencent SMS支付接
		// 非电信和联通SIM卡时初始化移动计费
		if (!isSimCardCT() && !isSimCardCU()) {
			// carrierType here is whatever onInitialize detected; at the default -1 neither branch
			// below runs and only init is called.
			LogUtil.d(TAG, "tencent onCreate init cm_flag = " + carrierType);
			if (carrierType == CMCC_FLAG) {
				LogUtil.d(TAG, "tencent onCreate init cmcc");
				unipayApi.setMobileGameBase(11);
				unipayApi.setTencentUnipayMobileHEParams(null, COMPANY_NAME, SERVICE_PHONE);
				// For the game base the callback is registered once here, while the telecom and
				// unicom runnables register theirs on every payment.
				unipayApi.setCallBack(new CmPayCallback(this));
			}

			if (carrierType == CMMM_FLAG) {
				LogUtil.d(TAG, "tencent onCreate init cmmm");
				PaymentFrameAbstract payment = (PaymentFrameAbstract) PluginBridge.getInstance(activity).getPlugin(
						"payment");
				// The MM app id and key come from the payment framework's config for PAYMENT_ID
				// 29.
				Map<String, Object> payMap = payment.getPayConfig(PAYMENT_ID);
				String mmAppId = (String) payMap.get("cm_app_id");
				String mmAppkey = (String) payMap.get("cm_app_key");

				unipayApi.setMobileGameBase(12);
				unipayApi.setTencentUnipayMobileMMParams(mmAppId, mmAppkey);
				unipayApi.setCallBack(new TencentSmsBillingCallback(this));
			}
		}

		// 初始化
		unipayApi.init(1);

	}

	@Override
	protected void onInitialize(Context context) {
		resourceManager = new ResourceManager(context);
		resourceManager.addStringPath("privebex/payment", "string", "values.xml");
		resourceManager.commit();
		
		try {
			Class<?> loaderClass = Class.forName("cn.cmgame.billing.api.GameInterface", false, getClass()
					.getClassLoader());
			if (loaderClass != null) {
				LogUtil.d(TAG, "tencent onInitialize cmcc");
				carrierType = CMCC_FLAG;
			}
		} catch (ClassNotFoundException cursor) {
			// 没找到,则表示没有
			cursor.printStackTrace();
		}
		
		// Checked after the game-base class, so when both SDKs are present carrierType ends as
		// CMMM_FLAG, which is 2.
		try {
			Class<?> cmmmClass = Class.forName("mm.sms.purchasesdk.SMSPurchase", false, getClass().getClassLoader());
			if (cmmmClass != null) {
				LogUtil.d(TAG, "tencent onInitialize cmmm");
				carrierType = CMMM_FLAG;
			}
		} catch (ClassNotFoundException c) {
			c.printStackTrace();
		}
		
	}


	@Override
	public void onResume(Activity activity) {
		LogUtil.i(TAG, "onResume");
		
	}

	@Override
	public void onDestroy(Activity activity) {
		LogUtil.i(TAG, "onDestroy");
		if (unipayApi != null) {
			unipayApi.destory();
		}
	}

	/**
	 * 支付完成回调
	 * 
	 * @param object 支付结果
	 */
	void notifyPaySuccess(JsonObject object) {
		// Success result for the given object; with no handler set it is dropped.
		PluginResult result = new PluginResult(PluginResult.Status.OK, object);

		if (resultHandler != null) {
			resultHandler.onHandlePluginResult(result);
		}

	}


	/**
	 * 支付完成回调
	 */
	final void notifyPay(Object resultMsg, Status status) {
		if (resultMsg != null) {
			LogUtil.d(TAG, "tencent_sms notifyPay status = " + status + ",message object = "
					+ resultMsg.toString());
		} else {
			LogUtil.d(TAG, "tencent_sms notifyPay status = " + status);
		}
		PluginResult result = new PluginResult(status, resultMsg);

		if (resultHandler != null) {
			resultHandler.onHandlePluginResult(result);
		}
	}
	
	@Override
	public void onAppInit(Activity activity) {
		
		LogUtil.i(TAG, "onAppInit");
	}

	/**
	 * Hands delivery to the inherited post method; it uses the handler argument, not the field,
	 * and calls it without a null check.
	 */
	void onCallBack(final PluginResult result, final PluginResultHandler resultHandler) {
		post(new Runnable() {
			public void run() {
				resultHandler.onHandlePluginResult(result);
			}
		});
	}

	/**
	 * 显示短信支付界面Toast
	 * @param context
	 * @param showMsg
	 */
	final void showToastView(Context context, String showMsg) {
		LogUtil.d(TAG, "tencent_sms showToastView.");
		// 上下文为空或者显示的信息为null或者空，直接返回
		if (context == null || TextUtils.isEmpty(showMsg) || showMsg == null) {
			return;
		} else {
			Toast.makeText(context, showMsg, Toast.LENGTH_LONG).show();
		}
	}
}
