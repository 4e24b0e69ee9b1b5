/*
 * Pays an order through the Alipay SDK. pay() first settles which company index to use, either
 * from a SharedPreferences cache at most seven days old or by running CompanyConfigTask on the
 * request pool. Both paths end in processPay(), which builds a quoted key=value order string,
 * RSA-signs it with the keys at that index and starts a PayRunnable thread. The SDK result comes
 * back through the PaymentHandler field, which reports statistics and answers the stored
 * PluginResultHandler. companyIndex and accountExists are static and shared by every instance, and
 * onAppInit must run before shouldFilter for the account check to count.
 */
package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.OnAppInitListener;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class AlipayPlugin extends AbstractPaymentPlugin implements OnAppInitListener {

	private static final String TAG = "AlipayV2Plugin";
	private static final int CREATE_ORDER_POINT_VALUE = 1;

	/**
	 * Replaced on every pay() and read later by processPay, doCallBack and PaymentHandler, so a
	 * second pay() before the first one finishes redirects the first result.
	 */
	PluginResultHandler resultHandler;

	/**
	 * Index into the AlipayKeys partner, seller and private-key arrays. It is written from the
	 * cache in pay() or from CompanyConfigTask's worker thread, and it falls back to 0 on any
	 * failure.
	 */
	public static int companyIndex = 0;

	private ResourceManager resourceManager;

	/**
	 * Context of the current pay() call, read when building the order and when PaymentHandler
	 * picks which event to report.
	 */
	String payFrom = "";
	String paymentId="";
	String methodId="";

	/**
	 * Set by onAppInit and stays false until that runs.
	 */
	private static boolean accountExists = false;

	/**
	 * Handler() binds to the Looper of the thread that constructs the plugin, so results arrive on
	 * that thread, and that thread must have a Looper.
	 */
	Handler handler = new PaymentHandler(this);

	@Override
	protected void onInitialize(Context context) {

	}

	/**
	 * Returns null for an empty key without asking resourceManager.
	 */
	public String getString(String key) {
		if (!TextUtils.isEmpty(key)) {
			return resourceManager.getString(key);
		}
		return null;
	}

	/**
	 * A ten-digit month-to-second timestamp followed by a random int, cut to 15 characters; for
	 * example "0312143015" plus -123456789 gives "0312143015-1234".
	 */
	public static String getOutTradeNo() {

		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);

		return key;
	}

	private String getOrderInfo(HashMap<String, Object> params) {
		String orderId = (String) params.get("order.id");

		// Order ids get the "pk_" prefix unless the source is one of the two LDB values or the id
		// already starts with "DD"; for example "12345" from a casual payment becomes "pk_12345".
		if(!(payFrom.equals(Count.VALUE_PAY_FROM_LDB) || payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)) && !orderId.startsWith("DD")){
			orderId = "pk_" + orderId;
		}

		String subject = (String) params.get("name");
		String body = (String) params.get("desc");
		float float_price = (Float) params.get("price");
		// "order.price", when present, overrides "price", and both must be Float objects or the
		// cast throws.
		if(params.containsKey("order.price")){
			float_price = (Float) params.get("order.price");
		}
		// service.notify_url
		String callbackUrl = null;

		if((payFrom.equals(Count.VALUE_PAY_FROM_LDB) || payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER))){
			if(SdkConfig.environment == 3||SdkConfig.environment == 4){
				callbackUrl = "http://notify-dev.example:8819/alipay_notify_v2";
			}else{
				callbackUrl = "http://notify.example/alipay_notify_v2";
			}
			LogUtil.d(TAG,"alipay from ldb callback url="+callbackUrl);
		}else{
			if(SdkConfig.environment == 3||SdkConfig.environment == 4){
				// strip the last character of the server URL, then append the callback port
				callbackUrl = SdkConfig.serverUrl.substring(0,SdkConfig.serverUrl.length() - 1) + ":8819/ali_min_callback";
			}else{
				callbackUrl = SdkConfig.serverUrl
						.replace("https", "http")
						.replace(":443", "")
						+ "ali_min_callback";
			}
		}

		if(SdkConfig.DEBUG){
			Log.i("AlipayPlugin", "alipay callback url="+callbackUrl);
		}

		// Every value is wrapped in double quotes and the pairs are joined with "&". This exact
		// string is what gets signed and then sent, so it must not change between the two steps.
		String orderInfo = "partner=\"" + AlipayKeys.partners[companyIndex] + "\"";
		orderInfo += "&";
		orderInfo += "seller_id=\"" + AlipayKeys.sellerIds[companyIndex] + "\"";
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + orderId + "\"";
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + subject + "\"";
		orderInfo += "&";
		orderInfo += "body=" + "\"" + body + "\"";
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + float_price + "\"";
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + callbackUrl + "\"";

		// service
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// payment_type
		orderInfo += "&payment_type=\"1\"";

		// _input_charset
		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		LogUtil.d(TAG, "===>orderinfo=" +  orderInfo);
		return orderInfo;
	}

	@Override
	public boolean shouldFilter(HashMap<String, Object> payConfig) {
		Context context = PriveBexCache.get().getApplicationContext();
		boolean installed = DeviceUtil.isAlipayInstalled(context);
		// The method is hidden only when the app is not installed and onAppInit found no account.
		boolean filter = !installed && !accountExists;
		return filter;
	}


	@Override
	public boolean isEnabled() {
		boolean hasLib = false;
		try {
			// The class is looked up without being initialized, so this only tells whether the SDK
			// is on the classpath, and any Throwable counts as absent.
			Class.forName("com.alipay.sdk.app.PayTask", false,
					this.getClass().getClassLoader());
			hasLib = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG,"===>aliminipay isEnabled = " + hasLib);
		return hasLib;
	}

	@Override
	public void onAppInit(Activity activity) {
		LogUtil.d(TAG,"===>aliminipay onAppInit");
		// Reset first, so a check that throws leaves the flag false.
		accountExists = false;
		PayTask task = new PayTask(activity);
		accountExists = task.checkAccountIfExist();
		LogUtil.d(TAG,"===>aliminipay onAppInit checkAccountIsExist = " + accountExists);
	}


	public String sign(String contentType, String content) {
		// Returns null when either argument is empty. contentType is only checked; the signature
		// always uses the private key at companyIndex.
		if (TextUtils.isEmpty(contentType)) {
			return null;
		}

		if (TextUtils.isEmpty(content)) {
			return null;
		}

		return RsaSigner.sign(content,AlipayKeys.privateKeys[companyIndex]);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public void pay(HashMap<String, Object> data, PluginResultHandler resultHandler) {
		// pay_from must be present, because every equals() below is called on it.
		payFrom = (String) data.get("pay_from");
		paymentId=(String) data.get("id");
		methodId=(String) data.get("methodid");

		LogUtil.d(TAG, "alipay pay_from = "+payFrom);

		if(payFrom.equals(Count.VALUE_CASUAL)){
			Count.onActionReportEvent(paymentId, Count.ALIPAY_CLICK, payFrom, methodId);
		}
		if(payFrom.equals(Count.VALUE_PAY_FROM_LDB)){
			Count.onActionReportEvent(paymentId, Count.ALIPAY_PAY_FROM_LDB_ENTER, payFrom, methodId);
		}
		if(payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)){
			Count.onActionReportEvent(paymentId, Count.ALIPAY_PAY_FROM_LDMEMBER_ENTER, payFrom, methodId);
		}

		if(accountExists){
			Count.onActionReportEvent(paymentId, Count.ALIPAY_MINI_OLD, payFrom, methodId);
		}
		LogUtil.d(TAG,"===>alipay_mini pay!!!");

		Activity activity = (Activity) data.get("context");
		this.resultHandler = resultHandler;
		SharedPreferences sp = PriveBexCache.get().getApplicationContext().getSharedPreferences("s_company_mini_config", Context.MODE_PRIVATE);
		String js = sp.getString("company", null);
		// A missing time defaults to now, which gives an age of 0, so only a missing "company"
		// entry forces a fetch then.
		long cacheTime = sp.getLong("time", System.currentTimeMillis());
		long now = System.currentTimeMillis();
		long inval = now - cacheTime;

		// The limit is 1000*60*60*24*7 = 604,800,000 ms, which is seven days and still fits in an
		// int.
		if(js==null || inval > 1000*60*60*24*7){
			//获取支付宝公司配置信息
			RequestExecutor.getThreadPoolExecutor().execute(new CompanyConfigTask(this, sp, activity, data));
		}else{
			try {
				// The cached shape is {"result":{"company":n}}. A missing key gives optInt's 0,
				// and any parse failure, including a missing result object, also falls back to 0.
				JSONObject json = new JSONObject(js);
				JSONObject result = json.optJSONObject("result");
				int company = result.optInt("company");
				AlipayPlugin.companyIndex = company;
			} catch (Exception e) {
				AlipayPlugin.companyIndex = 0;
				e.printStackTrace();
			}
			processPay(activity,data);
		}
	}

	/**
	 * Runs on the caller's thread when the cache was used, and on the pool thread after
	 * CompanyConfigTask. The blocking SDK call always goes to a new thread.
	 */
	final void processPay(Activity activity, HashMap<String, Object> data) {
		try {

		    LogUtil.d(TAG,"company :"+ companyIndex);

			// 订单
			String orderInfo = getOrderInfo(data);

			String contentType = getSignType();

			// 对订单做RSA 签名
			String sign;
			try {
				sign = sign(contentType, orderInfo);
				// The signature is URL-encoded before it is quoted into the final string.
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (Exception e) {
				// A signing failure reports a fail event for the matching source and ends with an
				// ERROR result, and no pay thread is started.
				if(resultHandler != null){
					if(payFrom.equals(Count.VALUE_PAY_FROM_LDB)){
						Count.onActionReportEvent(paymentId, Count.ALIPAY_PAY_FROM_LDB_FAIL, payFrom, methodId);
					}else if(payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)){
						Count.onActionReportEvent(paymentId, Count.ALIPAY_PAY_FROM_LDMEMBER_FAIL, payFrom, methodId);
					}else{
						Count.onActionReportEvent(paymentId, Count.ALIPAY_FAIL, payFrom, methodId);
					}

					PluginResult result = new PluginResult(PluginResult.Status.ERROR,
							"sign error");
					resultHandler.onHandlePluginResult(result);
				}
				return;
			}

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			LogUtil.d(TAG,"===>beforeOrderinfo:"+payInfo);

			Runnable payRunnable = new PayRunnable(this, activity, payInfo);

			// PayTask.pay waits for the payment to finish, so it runs on its own thread and posts
			// back through handler.
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void doCallBack(PluginResult.Status type, String resultStatus) {
		// An empty or null status sends nothing, so the caller gets no result in that case.
		if (resultHandler != null && !TextUtils.isEmpty(resultStatus)) {
			String msg = "resultStatus: " + resultStatus + " or sign error";
			PluginResult result = new PluginResult(type, msg);
			resultHandler.onHandlePluginResult(result);
		}
	}

	@Override
	public int getCreateOrderPoint(PaymentMethod method) {
		return CREATE_ORDER_POINT_VALUE;
	}

}
