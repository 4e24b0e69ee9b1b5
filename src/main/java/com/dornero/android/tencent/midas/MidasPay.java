/*
 * Runs an in-app payment through the Unipay plugin SDK for a user signed in with WeChat or QQ.
 * pay() picks the installed app, with WeChat preferred, shows a progress dialog and asks that
 * app's login plugin for a token through a callback object. requestPayUrl builds a GET query from
 * the order parameters and user tokens and passes the response to a PayUrlCallback. launchUnipay
 * fills a UnipayGoodsRequest and starts the payment screen. The flags loginPending, payPending and
 * paused are set around these calls and checked in onResume, which posts a delayed timeout task
 * when the user returns from the other app with a step still open.
 */
package com.dornero.android.tencent.midas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RegisterListener;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.SdkCore;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.leisure.interfaces.TencentUserInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinInterface;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayPlugTools;
import com.tencent.unipay.request.UnipayGoodsRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one payment at a time: each pay() call overwrites activity, resultHandler and
 * the login flags.
 */
public class MidasPay extends DynamicPaymentPlugin implements RegisterListener{
	static final String TAG = MidasPay.class.getSimpleName(); 
	/**
	 * Replaced with a new instance on every launchUnipay call.
	 */
	UnipayPlugAPI unipayApi = null;
	/**
	 * Set by onPause and cleared by pay and resetPayState, so onResume posts timeouts only after
	 * the user has left the app during the current flow.
	 */
	private boolean paused = false;
	/**
	 * Codes returned by detectInstalledApp and passed on to choose the QQ or WeChat set of request
	 * fields.
	 */
	private final static int TYPE_NONE = -1;
	private final static int TYPE_QQ = 0;
	private final static int TYPE_WECHAT = 1;
	
	Activity activity;
	PayProgressDialog progressDialog;
	PluginResultHandler resultHandler;
	@Override
	protected void onInitialize(Context context) {
	}

	/**
	 * A pending login gets a 2000 ms timeout task. A pending pay gets a 2500 ms one, but only when
	 * no login is pending. Each flag is cleared before posting, so a later resume does not post
	 * the same task again.
	 */
	@Override
	public void onResume(Activity act) {
		com.s1.lib.utils.LogUtil.debug(TAG, "onResume hash code:" + this.hashCode());
		if(loginPending && paused) {
			loginPending = false;
			// The main-looper handler is kept in a field so that onLoginCallback can remove the
			// posted task if the real callback arrives within the delay.
			loginTimeoutHandler = new Handler(Looper.getMainLooper());
			loginTimeoutTask = new LoginTimeoutRunnable(this);
			loginTimeoutHandler.postDelayed(loginTimeoutTask, 2000L);
		}
		if(!loginPending && payPending && paused) {
			payPending = false;
			payTimeoutHandler = new Handler(Looper.getMainLooper());
			payTimeoutTask = new PayTimeoutRunnable(this);
			payTimeoutHandler.postDelayed(payTimeoutTask, 2500L);
		}
	}
	
	Runnable loginTimeoutTask;
	Handler loginTimeoutHandler;
	boolean loginPending = false;
	private void markLoginPending() {
		loginPending = true;
	}
	
	/**
	 * Ends the login wait. It clears the flag so onResume will not post a timeout, and it cancels
	 * a timeout that is already posted.
	 */
	void onLoginCallback() {
		com.s1.lib.utils.LogUtil.debug(TAG, "loginCallback start");
		loginPending = false;
		if(loginTimeoutHandler != null)
			loginTimeoutHandler.removeCallbacks(loginTimeoutTask);
		loginCompleted=true;
	}
	
	Runnable payTimeoutTask;
	Handler payTimeoutHandler;
	/**
	 * Set by markPayStarted just before LaunchPay; cleared by onPayCallback or when onResume posts
	 * the pay timeout.
	 */
	boolean payPending = false;
	boolean payCanceled = false;
	@Override
	public void onPause(Activity context) {
		com.s1.lib.utils.LogUtil.debug(TAG, "onPause");
		paused = true;
	}

	public static void onStart(Activity context) {
    }

	public static void onStop() {
    }

	boolean loginCompleted = false;
	/**
	 * Clears the login flags and paused; payPending and payCanceled keep their values.
	 */
	void resetPayState() {
		loginPending = false;
		paused = false;
		loginCompleted = false;
	}

	/**
	 * Loads the SDK class without initializing it, so the check has no side effects. It returns
	 * false and prints the trace when the class is absent.
	 */
	public static boolean isEnable(){
		boolean enabled = false;
		try {
			Class.forName("com.tencent.unipay.plugsdk.UnipayPlugAPI", false,  MidasPay.class.getClassLoader());
			enabled = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return enabled;
	}
	private void showProgress() {
		activity.runOnUiThread(new ShowProgressRunnable(this));
	}
	
	private void hideProgress() {
		if(activity != null)
			activity.runOnUiThread(new HideProgressRunnable(this));
	}

	@Override
	public int getCreateOrderPoint(PaymentMethod pm) {
		return 1;
	}
	
	/**
	 * Expects the Activity under "context" in parameters, plus the order keys that requestPayUrl
	 * reads later. With neither app installed it shows a notice and reports ERROR. Otherwise it
	 * resets the login state, saves activity and handler, shows progress and requests a token. Any
	 * exception thrown while fetching or calling the plugin is reported as ERROR with the
	 * exception message.
	 */
	@Override
	public void pay(HashMap<String, Object> parameters,final PluginResultHandler handler) {
		// The SDK's current activity is used for app detection and the notice; it need not be the
		// "context" parameter.
		final Activity mainCtx = SdkCore.getInstance().getCurrentActivity();
		int wxType = detectInstalledApp(mainCtx);
		boolean isEnable = (TYPE_NONE != wxType);
		if(!isEnable){//no install
			mainCtx.runOnUiThread(new NotInstalledNoticeRunnable(this,mainCtx));
			if(activity != null)				
				activity.runOnUiThread(new HideProgressRunnable(this));
				// Runs whether or not activity is set; only the runOnUiThread call above is
				// guarded by the activity check.
				if(handler !=null){
					handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "Weixin/QQ no install."));
				}
		}else{
			loginPending = false;
			paused = false;
			loginCompleted = false;
			activity = (Activity)parameters.get("context");
			resultHandler = handler;
			activity.runOnUiThread(new ShowProgressRunnable(this));
			
			// Marked before the token request so that a pause and resume caused by the login app
			// is seen by onResume.
			markLoginPending();
			
			if(wxType == TYPE_WECHAT){
				try{
					WeixinInterface wx = null;
					wx = (WeixinInterface)PluginManager.getInstance(null).getPlugin("weixin");
					wx.getWeixinLoginAccessToken(new WeixinTokenCallback(this,wxType,parameters,handler));
				}catch(Exception e){
					e.printStackTrace();
					String msg = e.getMessage();
					if(activity != null)				
						activity.runOnUiThread(new HideProgressRunnable(this));
					if(handler != null)
						handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
				}
			} else if(wxType == TYPE_QQ) {
	        	try {
	        		TencentUserInterface qq = (TencentUserInterface)PluginManager.getInstance(null).getPlugin("user_tencent");
    				qq.getSnsToken(mainCtx, "", new QqTokenCallback(MidasPay.this,wxType,parameters,handler));
				} catch (Exception e) {
					e.printStackTrace();
					String msg = e.getMessage();
					if(activity != null)				
						activity.runOnUiThread(new HideProgressRunnable(this));
					if(handler != null)
						handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
				}
	        }
		}	
		
	}

	/**
	 * Returns TYPE_WECHAT if WeChat is installed, TYPE_QQ if only QQ is installed, otherwise TYPE_NONE.
	 */
	@SuppressLint("ShowToast")
	private static int detectInstalledApp(Context context) {
		// Starts as QQ: WeChat wins when installed, and the result becomes TYPE_NONE only when
		// neither app is found. For example, WeChat absent and QQ present gives TYPE_QQ.
		int type =TYPE_QQ;
		boolean hasWeixin=false;
		try{
			// Any exception while looking up or asking the weixin plugin counts as not installed.
			hasWeixin= ((WeixinInterface)PluginManager.getInstance(null).getPlugin("weixin")).isWXAppInstalled();
		}catch(Exception e){
		}
		boolean hasQq=false;
		try {
            // getPackageInfo throws NameNotFoundException when the package is missing, so reaching
            // the next line means QQ is installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            hasQq=true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		if(hasWeixin){
			type = TYPE_WECHAT;
		}else if(!hasQq){
			type = TYPE_NONE;
		}
		return type;
	}

	private void markPayStarted() {
		com.s1.lib.utils.LogUtil.debug(TAG, "preventNoCallback");
		payPending = true;
		payCanceled = false;
	}
	
	/**
	 * Ends the pay wait: it clears the flag, cancels a pay timeout that is already posted, sets
	 * payCanceled and hides the progress dialog.
	 */
	void onPayCallback() {
		payPending = false;
		if(payTimeoutHandler != null)
			payTimeoutHandler.removeCallbacks(payTimeoutTask);
		payCanceled = true;
		
		if(activity!=null)activity.runOnUiThread(new HideProgressRunnable(this));
	}

	/**
	 * userInfo must hold the qq_* or wx_* keys that match type. strPayUrl becomes goodsTokenUrl.
	 * para must hold the Context under "context" for the API constructor.
	 */
	void launchUnipay(int type,String strPayUrl,final Map<String, Object> para,Map<String,Object> userInfo,final PluginResultHandler handler){
		UnipayGoodsRequest request = new UnipayGoodsRequest();
		request.offerId = SdkCore.getInstance().getConfigValue("tencent_pay_app_id");
		// Any other type leaves the identity fields of the request unset.
		if(type==TYPE_QQ){
			// For QQ the pay token, not the access token, goes into openKey.
			request.openId =(String) userInfo.get("qq_open_id");
	        request.openKey = (String) userInfo.get("qq_pay_token");
	        request.sessionId = "openid";
	        request.sessionType = "kp_actoken"; // qq
	        request.pf = (String) userInfo.get("qq_pf");
			request.pfKey = (String) userInfo.get("qq_pf_key");
		}else if(type==TYPE_WECHAT){
			request.openId =(String) userInfo.get("wx_open_id");
			request.openKey = (String) userInfo.get("wx_access_token");
			request.sessionId = "hy_gameid";
			request.sessionType = "wc_actoken";
			request.pf = "wechat_wx-73213123-android-73213123-wx-WX_APP_ID_PLACEHOLDER-OPENID_PLACEHOLDER";
			request.pfKey = "pfKey";
		}
		// These fields are the same for both login types.
		request.zoneId = "1";
		request.acctType="common";
        request.tokenType = 1;
        request.saveValue = "1";
        request.goodsTokenUrl = strPayUrl;
        request.isCanChange = false;
		request.extendInfo.isShowNum = false;
		
		// Draws the app icon at its intrinsic size, using ARGB_8888 when it is translucent and
		// RGB_565 otherwise, and sends it as PNG bytes. Any failure, such as createBitmap
		// rejecting a non-positive size, leaves resData unset and the payment continues.
		try{
			Drawable icon = SdkCore.getInstance().getCurrentActivity().getPackageManager().getApplicationIcon(SdkCore.getInstance().getCurrentActivity().getPackageName());
			Bitmap bitmap = Bitmap.createBitmap( icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight(),
					icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565); 
			Canvas canvas = new Canvas(bitmap); 
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			icon.draw(canvas); 
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			request.resData = out.toByteArray();
		}catch (Exception e) {
		}
		// Marked before LaunchPay so that returning from the payment screen without a callback
		// leads onResume to post the pay timeout.
		markPayStarted();
		unipayApi=new UnipayPlugAPI((Context) para.get("context"));

		String test_version = SdkCore.getInstance().getConfigValue("test_version");
		// Only a test_version value equal to "true", ignoring case, switches to the test
		// environment with SDK logging.
		if(TextUtils.isEmpty(test_version)==false&&test_version.equalsIgnoreCase("true") == true){		
			unipayApi.setEnv("test");
	    	unipayApi.setLogEnable(true);
	    	new UnipayPlugTools(SdkCore.getInstance().getCurrentActivity().getBaseContext()).setUrlForTest();
		}
		unipayApi.LaunchPay(request,new MidasPayListener(MidasPay.this,handler));
	}
	
	@Override
	public String getSign() {
		return null;
	}

	@Override
	public long geNonce() {
		return 0;
	}
	
	public static PaymentMethod getPayMethod(Activity act) {
		 	PaymentMethodProvider provider = new PaymentMethodProvider(act.getApplicationContext());
		    return provider.getPaymentMethod(64);
	}

	/**
	 * Both RegisterListener callbacks only log.
	 */
	@Override
	public void onSuccuess(Context context, String md5) {
		com.s1.lib.utils.LogUtil.info(TAG, "Midas Pay resigter success!");		
	}

	@Override
	public void onFail(Context context, int failCode, String msg) {
		com.s1.lib.utils.LogUtil.error(TAG, "Midas Pay resigter failed!");
	}
	
	/**
	 * Hides the dialog when an activity is set, then reports ERROR; a null handler only hides the
	 * dialog.
	 */
	final void finishWithError(PluginResultHandler handler, Object err) {
		if(activity != null)				
			activity.runOnUiThread(new HideProgressRunnable(MidasPay.this));
		if(handler != null) 
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, err));
	}
	
	/**
	 * Unlike finishWithError it leaves the progress dialog alone.
	 */
	static void finishWithSuccess(PluginResultHandler handler, Object s) {
		if(handler != null) 
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, s));	
	}
	
	/**
	 * Renders the drawable the same way as the icon step in launchUnipay. createBitmap throws when
	 * the drawable has no positive intrinsic size.
	 */
	private byte[] drawableToPng(Drawable array){
		Bitmap bitmap = Bitmap.createBitmap( array.getIntrinsicWidth(),
				array.getIntrinsicHeight(),
				array.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565); 
		Canvas canvas = new Canvas(bitmap);
		array.setBounds(0, 0, array.getIntrinsicWidth(), array.getIntrinsicHeight());
		array.draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
	
	/**
	 * 将 Drawable 对象转换为Bitmap对象
	 * 
	 * @param mDrawable
	 * @return Bitmap
	 */
	private static Bitmap drawableToBitmap(Drawable mDrawable) {
		Bitmap mBitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
				mDrawable.getIntrinsicHeight(),
				mDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas mCanvas = new Canvas(mBitmap);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
				mDrawable.getIntrinsicHeight());
		mDrawable.draw(mCanvas);

		return mBitmap;
	}

	/**
	 * 将位图对象转换成PNG图片格式的字节数组
	 * 
	 * @param mBitmap
	 *            位图对象
	 * @return byte[]
	 */
	
	private static byte[] bitmapToPng(Bitmap mBitmap) {
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument of 100.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100,mByteArrayOutputStream);
		return mByteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Builds the same URL as requestPayUrl, but hands the response to the caller's RequestCallback
	 * instead of a PayUrlCallback.
	 */
	private void requestPayUrlWithCallback(int type,final Map<String, Object> parameters,Map<String,Object> userInfo,final RequestCallback callback){
		String strPayUrl = "";
		String test_version = SdkCore.getInstance().getConfigValue("test_version");
		if(TextUtils.isEmpty(test_version)==false&&test_version.equalsIgnoreCase("true") == true){
			strPayUrl = "https://203.0.113.10/pay/tx_msdk_pay";
		}else
			strPayUrl = "https://sdkpay.example/tx_msdk_pay";
		// A non-empty tencent_pay_url config value overrides both built-in base URLs.
		String payUrl = SdkCore.getInstance().getConfigValue("tencent_pay_url");
		if(!TextUtils.isEmpty(payUrl))strPayUrl = payUrl;

		String offer = SdkCore.getInstance().getConfigValue("tencent_pay_app_id");
		// The price must be a Float; it is multiplied by 10, truncated and raised to at least 1.
		// For example, 6.0 gives 60, and 0.05 gives 0.5, which truncates to 0 and becomes 1.
		int numOfCoin = (int) ((Float)parameters.get("price")*10);
		if(numOfCoin<=0)numOfCoin=1;
		String num = String.valueOf(numOfCoin);
		// Gives "id*count*1"; id "sku1" at price 6.0 yields "sku1*60*1".
		String payItem = ((String)parameters.get("id"))+"*"+num+"*"+"1";
		String des = (String)parameters.get("desc");
		if(TextUtils.isEmpty(des)){
			des="game_goods";
		}
		// A missing name is joined as the text "null".
		String gameGoodsDes = parameters.get("name")+"*"+des;
		if(!TextUtils.isEmpty(gameGoodsDes)){  
			String dest=gameGoodsDes;  
			// Strips every whitespace character, so "Gold Pack*100 gems" becomes
			// "GoldPack*100gems".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			
			Matcher m = p.matcher(dest);  
			gameGoodsDes = m.replaceAll("");  
		}
		//设置get请求
		if(type==TYPE_QQ){
			// The QQ query sends both the access token as openkey and the separate pay_token.
			// Every value except zoneid is percent-encoded by enc.
			strPayUrl = strPayUrl+"?app_metadata="+enc(parameters.get("order.id"))
			+"&appid="+enc(offer)
			+"&goodsmeta="+enc(gameGoodsDes)
			+"&openid="+enc((String)userInfo.get("qq_open_id"))
			+"&openkey="+enc((String)userInfo.get("qq_access_token"))
	     	+"&pay_token="+enc((String)userInfo.get("qq_pay_token"))
	     	+"&payitem="+enc(payItem)
	     	+"&pf="+enc((String)userInfo.get("qq_pf"))
	     	+"&pfkey="+enc((String)userInfo.get("qq_pf_key"))
	     	+"&zoneid=1";
		}else if(type==TYPE_WECHAT){
			// The WeChat query sends the access token as openkey, an empty pay_token, fixed pf and
			// pfkey, and weixin=1.
			strPayUrl = strPayUrl+"?app_metadata="+enc(parameters.get("order.id"))
			+"&appid="+enc(offer)
			+"&goodsmeta="+enc(gameGoodsDes)
			+"&openid="+enc((String)userInfo.get("wx_open_id"))
			+"&openkey="+enc((String)userInfo.get("wx_access_token"))
	     	+"&pay_token="+""
	     	+"&payitem="+enc(payItem) 
	     	+"&pf=wechat_wx-73213123-android-73213123-wx-WX_APP_ID_PLACEHOLDER-OPENID_PLACEHOLDER"
	     	+"&pfkey=pfkey"
	     	+"&zoneid=1"
	     	+"&weixin=1";
		}else{
			// Any other type requests the bare base URL followed by "?".
			strPayUrl = strPayUrl+"?";
		}
		HttpHelper.request("GET", strPayUrl, null, 4353, null, new RequestCallbackAdapter(MidasPay.this, callback));
	}
	
	/**
	 * The PayUrlCallback receives type, parameters, userInfo and handler, so the response can be
	 * handled with the same order and user data.
	 */
	void requestPayUrl(int type,final Map<String, Object> parameters,Map<String,Object> userInfo,final PluginResultHandler handler){
		PayUrlCallback payUrlCallback = new PayUrlCallback(this, type, parameters, userInfo, handler);
		String strPayUrl = "";
		String test_version = SdkCore.getInstance().getConfigValue("test_version");
		if(TextUtils.isEmpty(test_version)==false&&test_version.equalsIgnoreCase("true") == true){
			strPayUrl = "https://203.0.113.10/pay/tx_msdk_pay";
		}else
			strPayUrl = "https://sdkpay.example/tx_msdk_pay";
		String payUrl = SdkCore.getInstance().getConfigValue("tencent_pay_url");
		if(!TextUtils.isEmpty(payUrl))strPayUrl = payUrl;

		String offer = SdkCore.getInstance().getConfigValue("tencent_pay_app_id");
		int numOfCoin = (int) ((Float)parameters.get("price")*10);
		if(numOfCoin<=0)numOfCoin=1;
		String num = String.valueOf(numOfCoin);
		String payItem = ((String)parameters.get("id"))+"*"+num+"*"+"1";
		String des = (String)parameters.get("desc");
		if(TextUtils.isEmpty(des)){
			des="game_goods";
		}
		String gameGoodsDes = parameters.get("name")+"*"+des;
		if(!TextUtils.isEmpty(gameGoodsDes)){  
			String dest=gameGoodsDes;  
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			
			Matcher m = p.matcher(dest);  
			gameGoodsDes = m.replaceAll("");  
		}
		//设置get请求
		if(type==TYPE_QQ){
			strPayUrl = strPayUrl+"?app_metadata="+enc(parameters.get("order.id"))
					+"&appid="+enc(offer)
					+"&goodsmeta="+enc(gameGoodsDes)
					+"&openid="+enc((String)userInfo.get("qq_open_id"))
					+"&openkey="+enc((String)userInfo.get("qq_access_token"))
			     	+"&pay_token="+enc((String)userInfo.get("qq_pay_token"))
			     	+"&payitem="+enc(payItem)
			     	+"&pf="+enc((String)userInfo.get("qq_pf"))
			     	+"&pfkey="+enc((String)userInfo.get("qq_pf_key"))
			     	+"&zoneid=1";
		}else if(type==TYPE_WECHAT){
			strPayUrl = strPayUrl+"?app_metadata="+enc(parameters.get("order.id"))
					+"&appid="+enc(offer)
					+"&goodsmeta="+enc(gameGoodsDes)
					+"&openid="+enc((String)userInfo.get("wx_open_id"))
					+"&openkey="+enc((String)userInfo.get("wx_access_token"))
			     	+"&pay_token="+""
			     	+"&payitem="+enc(payItem) 
			     	+"&pf=wechat_wx-73213123-android-73213123-wx-WX_APP_ID_PLACEHOLDER-OPENID_PLACEHOLDER"
			     	+"&pfkey=pfkey"
			     	+"&zoneid=1"
			     	+"&weixin=1";
		}else{
			strPayUrl = strPayUrl+"?";
		}
		HttpHelper.request("GET", strPayUrl, null, 4353, null, new RequestCallbackAdapter(MidasPay.this, payUrlCallback));
	}

	/**
	 * Returns the same query as requestPayUrl without the base URL or the leading "?"; any other
	 * type gives an empty string.
	 */
	private static String buildPayParams(int type, Map<String, Object> parameters, Map<String, Object> userInfo) {
		String offer = SdkCore.getInstance().getConfigValue("tencent_pay_app_id");
		int numOfCoin = (int) ((Float)parameters.get("price")*10);
		if(numOfCoin<=0)numOfCoin=1;
		String num = String.valueOf(numOfCoin);
		String payItem = ((String)parameters.get("id"))+"*"+num+"*"+"1";
		String des = (String)parameters.get("desc");
		if(TextUtils.isEmpty(des)){
			des="game_goods";
		}
		String gameGoodsDes = parameters.get("name")+"*"+des;
		if(!TextUtils.isEmpty(gameGoodsDes)){
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(gameGoodsDes);
			gameGoodsDes = m.replaceAll("");
		}
		if(type==TYPE_QQ){
			return "app_metadata="+enc(parameters.get("order.id"))
					+"&appid="+enc(offer)
					+"&goodsmeta="+enc(gameGoodsDes)
					+"&openid="+enc((String)userInfo.get("qq_open_id"))
					+"&openkey="+enc((String)userInfo.get("qq_access_token"))
					+"&pay_token="+enc((String)userInfo.get("qq_pay_token"))
					+"&payitem="+enc(payItem)
					+"&pf="+enc((String)userInfo.get("qq_pf"))
					+"&pfkey="+enc((String)userInfo.get("qq_pf_key"))
					+"&zoneid=1";
		}else if(type==TYPE_WECHAT){
			return "app_metadata="+enc(parameters.get("order.id"))
					+"&appid="+enc(offer)
					+"&goodsmeta="+enc(gameGoodsDes)
					+"&openid="+enc((String)userInfo.get("wx_open_id"))
					+"&openkey="+enc((String)userInfo.get("wx_access_token"))
					+"&pay_token="+""
					+"&payitem="+enc(payItem)
					+"&pf=wechat_wx-73213123-android-73213123-wx-WX_APP_ID_PLACEHOLDER-OPENID_PLACEHOLDER"
					+"&pfkey=pfkey"
					+"&zoneid=1"
					+"&weixin=1";
		}
		return "";
	}

	/** The value as query text, percent-encoded; null gives "null", as joining it did. */
	private static String enc(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new RuntimeException(e);
		}
	}
}
