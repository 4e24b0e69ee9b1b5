/*
 * Bridges a Unity player activity to the Skynet SDK, XGPush registration and Android services, and
 * reports asynchronous results back through sendUnityMessage. initSkyNetSDK stores the debug flag
 * and game name, then posts Skynet.initialize to the main thread. skynetInterface then loads
 * gameGlobalConfig.txt and sets m_isSdkInitializeCompleted, which IsSdkInitializeCompleted exposes
 * for polling. Image-sharing methods pass raw bytes through ScreenShotCompress before handing them
 * to Skynet. Static helpers call TelephonyManager methods by reflection to classify the SIM
 * operator and network country, and m_isDebug gates all skyNetLog output.
 */
package com.talvetro.runningman;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetActivityInfo;
import com.dornero.android.SkynetNotice;
import com.dornero.android.SkynetSettings;
import com.dornero.android.SkynetUser;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class BaseActivity extends UnityPlayerActivity {
	/**
	 * Set only by initSkyNetSDK; while it is false, which is the default, skyNetLog writes
	 * nothing.
	 */
	boolean m_isDebug;
	/**
	 * Log tag used by skyNetLog; initSkyNetSDK replaces it with the caller's gameName.
	 */
	String m_gameName = "RunningMan";
	/**
	 * A no-argument Handler binds to the looper of the thread constructing the activity, which is
	 * the main thread. Runnables posted here by initSkyNetSDK, CallPhoneNum and getPredictPayment
	 * therefore run there, whatever thread called them.
	 */
	protected Handler mainThreadHandler = new Handler();
	
	/**
	 * Values returned by getsimCardType; -1 is also returned when the permission is missing, the
	 * SIM is not ready or no operator string is found.
	 */
	public static final int SIM_TYPE_UNKNOWN = -1; // 未知运营商
	public static final int SIM_TYPE_CMCC = 1; // 中国移动
	public static final int SIM_TYPE_UNICOM = 2; // 中国联通
	public static final int SIM_TYPE_TELECOM = 3; // 中国电信
	
	 /**
	  * Registration reports its outcome only through the callback, but getToken is read right
	  * after registerPush returns, without waiting for onSuccess, so it logs whatever token the
	  * config holds at that moment.
	  */
	 public void XinGeStart() {
	        Log.w("TPush", "henry onCreate");
	        Log.e("TPush", "+++ xinge Start!");
	        // 设置调试开关
	        XGPushConfig.enableDebug(this, false);
	        // 开启推送
	        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

	            @Override
	            public void onSuccess(Object data, int flag) {
	                Log.w("TPush", "+++ register push sucess. token:" + data);
	                CacheManager.getRegisterInfo(getApplicationContext());

	            }

	            @Override
	            public void onFail(Object data, int errCode, String msg) {
	                Log.w("TPush", "+++ register push fail. token:" + data
	                        + ", errCode:" + errCode + ",msg:" + msg);
	            }
	        });
	        
	        String token = XGPushConfig.getToken(getApplicationContext());
			
	        Log.w("TPush", "+++ henry token:" + token);
	 }
	

    /**
     * Every message goes to the Unity GameObject "SkyNetSDKController"; strFunc names the method
     * invoked on it and message is its single string argument.
     */
    public static void sendUnityMessage(String strFunc,String message){
		UnityPlayer.UnitySendMessage("SkyNetSDKController", strFunc, message);
	}

	/**
	 * Handed to Skynet.initialize. The config is loaded before the flag is set, so once
	 * IsSdkInitializeCompleted returns true, stringGameGlobalConfig already holds the asset text,
	 * or "" if reading failed.
	 */
	private Skynet.SkynetInterface skynetInterface = new Skynet.SkynetInterface() {

		@Override
		public void onSdkInitializeCompleted() {
            stringGameGlobalConfig = getFromAssets("gameGlobalConfig.txt");
            Skynet.setCurrentActivity(BaseActivity.this);

			m_isSdkInitializeCompleted = true;
		}

		@Override
		public void onUserLoggedIn(SkynetUser user) {
            skyNetLog("onUserLoggedIn!!");
			// The logged-in user's ID is forwarded to Unity as "onLogin".
			sendUnityMessage("onLogin",user.userID);


		}
	};

	/**
	 * Returns false until skynetInterface.onSdkInitializeCompleted has run; callers of
	 * initSkyNetSDK poll this to know when the SDK is ready.
	 */
	public boolean IsSdkInitializeCompleted() {
		return m_isSdkInitializeCompleted;
	}

	/**
	 * The fields are set synchronously, but Skynet.initialize is only posted, so this returns
	 * before initialization starts.
	 */
	public void initSkyNetSDK(final String key, final String secret,final String gameName, boolean isDebug) {
        Log.e(gameName,"key :" + key);
		m_isDebug = isDebug;
		m_gameName = gameName ;
		skyNetLog("initSkyNetSDK() called!");
		// 运行在主线程
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
                Skynet.initialize(BaseActivity.this, new SkynetSettings(key,
						secret), skynetInterface, true);
			}
		});
	}
	/**
	 * Written from the skynetInterface callback and read by IsSdkInitializeCompleted.
	 */
	boolean m_isSdkInitializeCompleted = false;

	/**
	 * On confirmation, Unity receives "onLogout" with an empty message before the activity
	 * finishes; cancelling leaves everything as it was.
	 */
	public void showExit() {
		Skynet.showExit(BaseActivity.this, new Skynet.ExitCallback() {
			@Override
			public void onExitConfirmed() {
				sendUnityMessage("onLogout","");
				BaseActivity.this.finish();
			}

			@Override
			public void onExitCanceled() {
			}
		});

	}

	/**
	 * One callback instance is shared by every purchaseProduct call, so results are told apart
	 * only by the product id string. On failure, errorStr is dropped and only the id reaches
	 * Unity.
	 */
	private Skynet.PurchaseCallback purchaseCallback = new Skynet.PurchaseCallback() {
		@Override
		public void onPurchaseSucceeded(String idStr) {
			sendUnityMessage("OnPurchasedSuccess",idStr);
		}

		@Override
		public void onPurchaseFailed(String idStr,String errorStr) {
			sendUnityMessage("OnPurchasedFail",idStr);
		}
	};

	public void purchaseProduct(String idStr) {
		Skynet.purchaseProduct(this, idStr, purchaseCallback);
	}

	public boolean isProductPurchased(String idStr) {
		return Skynet.isProductPurchased(idStr);
	}

	public void getGivenListForProduct()
	{
		Skynet.getGivensListForProduct(new Skynet.SkynetCallBack() {
			@Override
			public void onSucceeded(String json) {

			}

			@Override
			public void onFailed(String msg) {

			}
		});
	}
	public String getGivensForProduct(String idStr)
	{
		return Skynet.getGivensForProduct(idStr);
	}
	/** 兑换View **/
	public void showRedeemView() {
		Skynet.showRedeemView(this, new Skynet.RedeemListener() {
			@Override
			public void onRedeemSucceed(String productIdentifier) {
				sendUnityMessage("OnRedeemSuccess", productIdentifier);
			}

			@Override
			public void onRedeemFail(String error) {
				sendUnityMessage("OnRedeemFail", error);
			}
		});
	}

	public boolean isOperaterVersion() {
		return Skynet.isOperaterVersion();
	}

	public boolean is360Only() {
		return false;
	}

	/**
	 * Any status other than SOUND_STATUS_OFF counts as enabled.
	 */
	public boolean isSoundEnable() {
		return Skynet.getSoundStatus() != Skynet.SOUND_STATUS_OFF;
	}
	public void showToast(String toastInfo) {
	}
	public void reportScore(int score, String leaderboardIdentifier) {
		Skynet.reportScore(score, leaderboardIdentifier);
	}

	public void showAboutUs() {
		Skynet.showAboutPage();
	}

	public void showRegistInfoPage() {

		Skynet.showRegistInfoPage(this, new Skynet.RegistInfoCallback() {

			@Override
			public void onSucceeded() {
				showToast("登记成功");
			}

			@Override
			public void onFailed() {
				showToast("登记失败");
			}

			@Override
			public void onCancel() {
				showToast("取消登记");
			}
		});
	}

	public void showActivityRankPage() {
		Skynet.showRankPage(this, new Skynet.RankCallback() {

			@Override
			public void onDismiss() {
				showToast("界面关闭");
			}
		});
	}

	public void showLoginView() {
		Skynet.showLoginView(this, "extra_", new Skynet.LoginListener() {
			@Override
			public void onUserLoggedIn(Bundle b) {
				showToast("onUserLoggedIn, bundle=" + b.toString());

			}

			@Override
			public void onLoginCanceled() {
				showToast("onLoginCanceled");
			}
		});
	}

	public void showGuidePage() {
		Skynet.showGuidePage();
	}

	public void showFeedbackPage() {
		Skynet.showFeedbackPage();
	}
	/**
	 * One dialog is shown in every outcome: the activity info's text when an activity exists, a
	 * fixed message when none does, or the error string on failure.
	 */
	public void getActivityInfo_2()
	{
		Skynet.getActivityInfo(new Skynet.OnActivityInfoCallBack() {

			@Override
			public void onSucceeded(boolean existsActivity, SkynetActivityInfo activityInfo) {
				if(existsActivity)
				{
					showSinaUsersDialog(activityInfo);
				}
				else
				{
					showSinaUsersDialog("existsActivity = false");
				}
			}

			@Override
			public void onFailed(String error) {
				showSinaUsersDialog(error);
			}
		});
	}



	public void cleanSnsToken() {
		Skynet.clearSnsToken(3);
		Skynet.clearSnsToken(1);
		Skynet.clearSnsToken(2);
	}

	/** 获取用户的SNS的好友 */
	public void getSinaFriends(int beginIndex) {

		// Both users and errors are passed on without paging logic here; beginIndex goes straight
		// to Skynet.
		Skynet.getSinaFriends(BaseActivity.this, beginIndex, new Skynet.SinaCallback() {
			@Override
			public void onSinaUsersGot(Skynet.SinaUsers users) {
				showSinaUsersDialog(users);
			}

			@Override
			public void onFailed(String msg) {
				showToast("onFailed, msg=" + msg);
			}
		});
	}

	public void getSinaFollowers(int beginIndex) {
		Skynet.getSinaFollowers(this, beginIndex, new Skynet.SinaCallback() {
			@Override
			public void onSinaUsersGot(Skynet.SinaUsers users) {
				showSinaUsersDialog(users);
			}

			@Override
			public void onFailed(String msg) {
				showToast("onFailed, msg=" + msg);
			}
		});
	}

	/**
	 * The dialog text is the List's toString. show() is wrapped so that a dialog which cannot be
	 * displayed does not throw out of the callback.
	 */
	public void showNoticeDialog() {
		Skynet.getNoticeContent(new Skynet.OnNoticeCallBack() {

			@Override
			public void onSucceeded(List<SkynetNotice> noticeContent) {
				showToast("onSucceeded, msg=" + noticeContent.toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this);
				builder.setPositiveButton("确认", null);
				builder.setMessage(noticeContent.toString());
				try {
					builder.show();
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailed(String error) {
				showToast("onFailed, msg=" + error);
			}
		});

	}

	public void getSinaBilateral(int beginIndex) {
		Skynet.getSinaBilateral(this, beginIndex, new Skynet.SinaCallback() {
			@Override
			public void onSinaUsersGot(Skynet.SinaUsers users) {
				showSinaUsersDialog(users);
			}

			@Override
			public void onFailed(String msg) {
				showToast("onFailed, msg=" + msg);
			}
		});
	}

	/* 微信分享 */
	public void sendWeixinText(String fieldText, String msgDescription, String msgTitle, int msgShareType) {
		// fieldText must be non-null; an empty string sends nothing at all.
		if (fieldText.length() > 0) {
			Skynet.WeixinMessage msg = new Skynet.WeixinMessage();
			msg.msgType = 1;
			msg.fieldText = fieldText;
			msg.msgDescription = msgDescription;
			msg.msgTitle = msgTitle;

			// The caller's share type is remapped: 1 becomes 2 and any other value becomes 1, e.g.
			// 0→1, 1→2, 2→1.
			if (msgShareType == 1)
				msgShareType = 2;

			else
				msgShareType = 1;

			msg.msgShareType = msgShareType;

			Skynet.sendWeixinMessage(msg);
		}
	}
	/** 本游戏微信是否支持分享到朋友圈 **/
	public boolean isWeixinTimelineSupported() {
		return Skynet.isWeixinTimelineSupported();
	}

	/**
	 * Uses the same share-type remapping as sendWeixinText. buffers must be non-null, because
	 * ScreenShotCompress reads its length; undecodable bytes are logged and nothing is sent.
	 */
	public void sendWeixinImage(byte[] buffers, String msgDescription, String msgTitle, int msgShareType)
	{
		Skynet.WeixinMessage msg = new Skynet.WeixinMessage();
		msg.msgType = 2;

		if (msgShareType == 1)
			msgShareType = 2;

		else
			msgShareType = 1;

		msg.msgShareType = msgShareType;
		byte[] compressBuffer =this.ScreenShotCompress(buffers, 640);

		if(compressBuffer == null)
		{
			skyNetLog("ScreenShotCompress Error! return value:Null!");
			return;
		}

		msg.image = compressBuffer;
		msg.msgDescription = msgDescription;
		msg.msgTitle = msgTitle;

		Skynet.sendWeixinMessage(msg);

	}

	/**
	 * Sends only the share type and the default-module flag, with no text or image, and takes a
	 * result callback unlike the other WeChat senders.
	 */
	public void sendWeixinWithTemplete()
	{
		Skynet.WeixinMessage msg = new Skynet.WeixinMessage();

		msg.msgShareType = 1;
		msg.isUserDefaultModule =true;

		Skynet.sendWeixinMessage(msg, new Skynet.CallBack() {

			@Override
			public void onSucceeded() {
				showToast("分享成功");
			}

			@Override
			public void onFailed(String error) {
				showToast("分享失败");
			}
		});

	}

	/**
	 * The image is limited to a width of 640 like the other senders. The target URL is always
	 * empty and the app name comes from ApplicationInfo.name.
	 */
	public void sendQQImage(byte[] buffers, String msgDescription, String msgTitle)
	{
		Skynet.QQShareMessage msg = new Skynet.QQShareMessage();
		msg.msgType = 5;
		byte[] compressBuffer =this.ScreenShotCompress(buffers, 640);

		if(compressBuffer == null)
		{
			skyNetLog("ScreenShotCompress Error! return value:Null!");
			return;
		}

		msg.msgImage = compressBuffer;
		msg.msgSummary = msgDescription;
		msg.msgTitle = msgTitle;
		msg.msgTargetUrl = "";
		msg.msgAppName = getApplicationInfo().name;

		Skynet.sendQQShareMessage(this, msg);

	}

	public void postSnSMessageBytes(int snsType, String snsMessage, byte[] buffer)
	{
		// Null is checked here before compressing, so a null buffer only logs instead of throwing.
		if(buffer == null)
		{
			skyNetLog("Unity Pass Bytes Is Null!");
			return;
		}

		buffer = this.ScreenShotCompress(buffer, 640);

		if(buffer == null)
		{
			skyNetLog("ScreenShotCompress Error! return value:Null!");
			return;
		}
		// snsType 2 becomes 3 and every other value becomes 1 before reaching Skynet.
		if (snsType == 2) {
			snsType = 3;
		} else {
			snsType = 1;
		}

		Skynet.postSnsMsg(this, snsType,snsMessage, buffer,
				new Skynet.PostSnsCallback() {

					@Override
					public void onPostSnsSuccess() {
						showToast("分享成功");
					}

					@Override
					public void onPostSnsFailed(String errMsg) {
						showToast("分享失败");
					}
				});
	}

	public void postSnSMessageWithTemplete(String[] tags,String[] value,byte[] buffers)
	{
		if(buffers == null)
		{
			skyNetLog("Unity Pass Bytes Is Null!");
			return;
		}

		buffers = this.ScreenShotCompress(buffers, 640);
		if(buffers == null)
		{
			skyNetLog("ScreenShotCompress Error! return value:Null!");
			return;
		}

		// The type is always 1 and the text null; tags and value go to Skynet as given.
		Skynet.postSnsMsg(this, 1,null, buffers,tags,value, new Skynet.PostSnsCallback() {

			@Override
			public void onPostSnsSuccess() {
				showToast("分享成功");
			}

			@Override
			public void onPostSnsFailed(String errMsg) {
				showToast("分享失败");
			}
		});

	}

	/**
	 * Decodes the bytes, shrinks the bitmap so its width is at most scaleWidth while keeping the
	 * aspect ratio, and re-encodes it as JPEG at quality 90. Undecodable input returns null, and
	 * null buffers throws.
	 */
	public byte[] ScreenShotCompress(byte[] buffers,int scaleWidth)
	{
		float standWidth = scaleWidth;
		Bitmap bitmap = BitmapFactory.decodeByteArray(buffers, 0, buffers.length);

		if(bitmap==null)
		{
			return null;
		}
		float scale = 1f;
		// The image is only ever shrunk: narrower images keep scale 1 but are still re-encoded.
		// For example, width 1280 with scaleWidth 640 gives scale 0.5, while width 480 stays 1.
		if(bitmap.getWidth() >= standWidth)
		{
			scale = standWidth / bitmap.getWidth();
		}

		// The int casts truncate, so 1000×333 at scale 0.64 becomes 640×213, since 333×0.64 =
		// 213.12.
		bitmap = Bitmap
				.createScaledBitmap(bitmap,
						(int) (bitmap.getWidth() * scale),
						(int) (bitmap.getHeight() * scale),
						true);

		ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baOutputStream);

		byte[] compressBuffer = baOutputStream
				.toByteArray();

		return compressBuffer;
	}

	/**
	 * The buffer is sized from available() and filled with a single read; any exception is printed
	 * and yields null.
	 */
	public byte[] readFileData(String filePath) {
		try {
			FileInputStream inputStream = new FileInputStream(filePath);
			int length = inputStream.available();
			byte[] inBuff = new byte[length];
			inputStream.read(inBuff);
			skyNetLog("Screen Shot:Size:" + inBuff.length);
			inputStream.close();
			return inBuff;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each lifecycle call is forwarded to Skynet after the superclass call.
	 */
	protected void onResume() {
		super.onResume();
		Skynet.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		Skynet.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Accepts any object and shows its toString. Callers pass user lists, activity info and plain
	 * strings; show() failures are swallowed.
	 */
	private void showSinaUsersDialog(Object users) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确认", null);
		builder.setMessage(users.toString());
		try {
			builder.show();
		} catch (Exception e) {
		}
	}

    /**
     * Messages are dropped until initSkyNetSDK sets m_isDebug to true.
     */
    public void skyNetLog(String message)
    {
        if(m_isDebug)
        {
            Log.i(m_gameName,message);
        }
    }
	/**
	 * Always posts under id 1, so a repeated call replaces the earlier notification instead of
	 * adding one; tapping it opens MyActivity.
	 */
	public void _TestCall(String toastInfo) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification(
		R.drawable.gc_user_center,"我的通知栏标题",System.currentTimeMillis());
		Intent notificationIntent = new Intent(this,MyActivity.class);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, 
		notificationIntent, 0); 
		Context context = getApplicationContext();
		notification.setLatestEventInfo(context, "我的通知栏标展开标题",
		"我的通知栏展开详细内容", contentItent); 
		mNotificationManager.notify(1, notification);//id是应用程序中该通知的唯一标示

	}

	/**
	 * Echoes the argument back to Unity with a suffix, e.g. "ping" arrives in OnTestCall as
	 * "ping_haha".
	 */
	public void TestCall(String toastInfo) {
		sendUnityMessage("OnTestCall",toastInfo+"_haha");
	}

	/**
	 * phoneNum must be non-null, and an empty number does nothing. ACTION_DIAL only opens the
	 * dialer with the number filled in; it does not place the call.
	 */
	public void CallPhoneNum(final String phoneNum) {
		if(phoneNum.isEmpty()){
			return;
		} else {
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));
					startActivity(intent);
				}
			});
		}
	}

	public String getChannelId() {
		return Skynet.getChannelId();
	}

	/**
	 * The request is posted to the main thread, and each result string goes back to Unity
	 * unchanged under a success or fail name.
	 */
	public void getPredictPayment() {
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				Skynet.getPredictPayment(null, new Skynet.SkynetCallBack() {
					
					@Override
					public void onSucceeded(String data) {
						sendUnityMessage("OnGetPredictPaymentSuccess",data);
					}
					
					@Override
					public void onFailed(String data) {
						sendUnityMessage("OnGetPredictPaymentFail",data);
					}
				});
			}
		});
	}

	public int getSimCardType(){
		return getsimCardType(this);
	}

	public boolean getUserLocation(){
		return getUserLocation(this);
	}

	/**
	 * True only when the network country ISO equals "cn", ignoring case. String.valueOf turns a
	 * null result into "null", which yields false; reflection failures propagate as
	 * RuntimeException.
	 */
	public static boolean getUserLocation(Context ctx){
		Object idd = invokeTelephonyManagerMethod("getNetworkCountryIso", ctx);
		return String.valueOf(idd).equalsIgnoreCase("cn");
	}

	/**
	 * Steps in order: permission check, SIM ready, then the first non-empty of subscriber id,
	 * network operator and SIM operator, which is matched against the operator codes below. A
	 * string matching none of them leaves -1.
	 */
	public static int getsimCardType(Context context){
		int simType = -1;
	    if(checkPermission(context, "android.permission.READ_PHONE_STATE") == false)
	    {
	        return -1;
	    }
	    
	    Object simState = invokeTelephonyManagerMethod("getSimState", context);
	    // The reflective result is unboxed and compared with SIM_STATE_READY; any other state ends
	    // with -1.
	    if((Integer) simState != TelephonyManager.SIM_STATE_READY)
	    {
	    	return -1;
	    }
	    
	    String sim_operator = (String) invokeTelephonyManagerMethod("getSubscriberId", context);
	    if(TextUtils.isEmpty(sim_operator)){
	    	sim_operator = (String) invokeTelephonyManagerMethod("getNetworkOperator", context);
	    	if(TextUtils.isEmpty(sim_operator)){
	    		sim_operator = (String) invokeTelephonyManagerMethod("getSimOperator", context);
	    		if(TextUtils.isEmpty(sim_operator)){
	    			return -1;
	    		}
	    	}
	    }
	    
	    // contains() matches anywhere in the string and the groups are tested in order, so when a
	    // string holds codes from several groups, the first matching group wins.
	    if(sim_operator.contains("46000") ||
	    		sim_operator.contains("46002") ||
	    		sim_operator.contains("46007") ){
	    	
	    	simType = SIM_TYPE_CMCC;
	    }else if(sim_operator.contains("46001") ||
	    		sim_operator.contains("46006") ){
	    	
	    	simType = SIM_TYPE_UNICOM;
	    }else if(sim_operator.contains("46003") ||
	    		sim_operator.contains("46005") ){
	    	
	    	simType = SIM_TYPE_TELECOM;
	    }
	    
	    return simType;
		
	}
	
	/**
	 * Fetches the "phone" system service by reflection and calls the named public no-argument
	 * method on it. Any failure, including a method that throws, becomes a RuntimeException
	 * carrying only the original message.
	 */
	private static Object invokeTelephonyManagerMethod(String methodName, Context context)
	  {
	    try
	    {
	      Method getSystemService = Context.class.getMethod("getSystemService", new Class[] { String.class });
	      Object phone = getSystemService.invoke(context,new Object[] { "phone" });
	      
	      Method m = phone.getClass().getMethod(methodName, new Class[0]);
	      return m.invoke(phone, new Object[] {} );
	    }
	    catch (Exception e){
	    	throw new RuntimeException(e.getMessage());
	    }
	}
	
    public static boolean checkPermission(Context context, String permissionName)
    {
        PackageManager packageManager = context.getPackageManager();
        String pkgName = context.getPackageName();
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (packageManager.checkPermission(permissionName, pkgName) == 0)
            return true;
        return false;
    }

    /**
     * Cached asset text; "" means not loaded yet or failed to load, which makes
     * getGameGlobalConfig try again.
     */
    String stringGameGlobalConfig = "";

    public String getGameGlobalConfig() {
        // Because a missing or empty file leaves the cache at "", every call in that state
        // re-reads the asset.
        if ( stringGameGlobalConfig.length() <= 0 ) {
            stringGameGlobalConfig = getFromAssets("gameGlobalConfig.txt");
        }

        return stringGameGlobalConfig;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; any
     * exception is printed and "" is returned.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);

            // get file length
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
