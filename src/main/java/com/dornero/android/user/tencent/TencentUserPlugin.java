/*
 * QQ login and QQ sharing built on the Tencent SDK instance created in onInitialize. Login runs
 * through getSnsToken, which either reuses an unexpired cached session or runs the SDK login.
 * LoginSessionCallback then calls loginByTencent, which trades the session's openid for a token
 * pair through TokenCallback. Sharing builds a Bundle from the caller's parameters or, for message
 * type 6, loads a templet. Images are first copied to a temporary file whose path sits in a static
 * field that ShareUiListener deletes afterwards.
 */
package com.dornero.android.user.tencent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.s1.json.core.JsonConverter;
import com.s1.lib.config.AppConfig;
import com.s1.lib.internal.AppEnvironment;
import com.s1.lib.internal.RequestFactory;
import com.s1.lib.internal.TokenRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.LoginAbstract;
import com.s1.lib.plugin.leisure.interfaces.QQShareInterface;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.s1.lib.utils.PreferenceUtils;
import com.s1.lib.utils.StreamUtils;
import com.dornero.android.user.tencent.bean.TencentSession;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * qq androidSDK 插件
 * 支持账号登陆、QQ分享
 */
public class TencentUserPlugin extends LoginAbstract implements QQShareInterface {
	
	private static final String LOG_TAG = "QQSharePlugin";
	/**
	 * Read by LoginSessionCallback after an OK SNS result; getSnsToken sets it when it parses the
	 * preference cache.
	 */
	static TencentSession tencentSession;	
	String appId;
	/**
	 * Preference key whose JSON value getSnsToken parses into a TencentSession.
	 */
	private final String cacheKey = "KEY_TENCENT_CACHE";
	Tencent tencent;
	private int state = 0;
	
	@Override
	protected void onInitialize(Context context) {
		appId = AppEnvironment.getInstance().getConfigString("qq_app_id");
		LogUtil.debug(LOG_TAG, ("qq_app_id: " + ((appId == null) ? "mApp_id is null" : appId)));

		Log.i(LOG_TAG, "onInitialize start:" + this.hashCode());
		// The login methods dereference this instance without a null check, so onInitialize must
		// run before any login.
		tencent = Tencent.createInstance(appId, context);
		Log.i(LOG_TAG, "mTencent:" + tencent + ",  hashCode:" + this.hashCode());
	}
	
	@Override
	public void sendQQShareMessage(Activity activity,
			HashMap<String, Object> shareParams) {
		LogUtil.debug(LOG_TAG, "sendQQShareMessage start");

        // When offline the only effect is a toast; the method has no callback to report through.
        if(!NetworkUtils.isNetworkAvailable(AppEnvironment.getInstance().getContext()))
        {
			super.makeToast("网络不给力呀！请检查网络后重试！");
			return;
        }

        // msg_type must be present as an Integer, since unboxing null throws. 6 takes the templet
        // path, 1 a default share with text and link, 5 an image-only share, and any other value
        // throws after logging.
        int msgType = (Integer) shareParams.get("msg_type");
        if(msgType == 6) {
    		// The identifier is stringified, so a missing one becomes the text null and is looked
    		// up like any other tag.
    		TempletLoader.loadTemplet(String.valueOf(shareParams.get("templetIdentifier")), new TempletShareCallback(this, activity));
        }else {
        	String title =(String)shareParams.get("title");		//分享标题
    		String summary =(String) shareParams.get("summary");	//分享描述
    		String targetUrl = (String)shareParams.get("targetUrl");		//分享链接
    		String imgUrl = (String)shareParams.get("imgUrl");			//分享图片连接
    		byte[] image = (byte[]) shareParams.get("image");			//本地图片字节流
    		String appName = (String) shareParams.get("appName");
    		String iamgeLocalUrl = (String) shareParams.get("iamgeLocalPath");
    		// share_to is unboxed as well, so it is required for types 1 and 5; a value of 1 adds
    		// cflag 1 below.
    		int shareTo = (Integer) shareParams.get("share_to");
    		Bundle params = new Bundle();
            if (msgType == 1) {
            	params.putString("title", title);
            	params.putString("targetUrl", targetUrl);
            	params.putString("summary", summary);
    			if (!TextUtils.isEmpty(imgUrl)){
    				params.putString("imageUrl", imgUrl);
    			}
    			// A local image is attempted only when bytes or a path are given. A null result
    			// from ganerateImageLocalPath, which has already shown a toast, just leaves
    			// imageLocalUrl out.
    			if(image != null || !TextUtils.isEmpty(iamgeLocalUrl)) {
    				String localUrl = ganerateImageLocalPath(image, iamgeLocalUrl);
        			if (!TextUtils.isEmpty(localUrl)){
        	            params.putString("imageLocalUrl", localUrl);
        			}
    			}
            } else if(msgType != 5){
    			LogUtil.error(LOG_TAG, "msgType is not SHARE_TO_QQ_TYPE_DEFAULT(1) or SHARE_TO_QQ_TYPE_IMAGE(5)");
    			// The exception reaches the caller directly, so an unsupported type surfaces as an
    			// exception rather than as a toast.
    			throw new RuntimeException("please set msgType!");
            }else {
    			if(image != null || !TextUtils.isEmpty(iamgeLocalUrl)) {
    				String localUrl = ganerateImageLocalPath(image, iamgeLocalUrl);
        			if (!TextUtils.isEmpty(localUrl)){
        	            params.putString("imageLocalUrl", localUrl);
        			}
            	}
            }

            params.putString("appName", appName);
    		
    		params.putInt("req_type", msgType);
    		
    		if(1 == shareTo) {
    			params.putInt("cflag", 1);
    		}
    		
    		LogUtil.debug(LOG_TAG, "doShareToQQ params: " + params.toString());
    		doShareToQQ(activity, params);
            LogUtil.debug(LOG_TAG, "sendQQShareMessage end");
        }
	}
	
	private void ShareToQQByTemplet(Activity activity, String templetIdentifier) {
		TempletLoader.loadTemplet(templetIdentifier, new TempletShareCallback(this, activity));
	}

	/**
	 * Path of the most recently generated temporary image, shared by all instances and read by
	 * ShareUiListener to delete the file once a share ends.
	 */
	static String tempImagePath;
	/**
	 * Builds a fresh path from AppConfig.cachePath and the current millisecond time, adding a
	 * slash only when needed: "cache" at time 1000 gives "cache/temp_qq_share_image_1000.jpeg".
	 * The path is stored before any file exists. Bytes take priority over a local path, and having
	 * neither throws. Write or copy failures return null after a toast.
	 */
	private String ganerateImageLocalPath(byte[] image, String iamgeLocalUrl) {
		String path = AppConfig.cachePath;
		long currentTime = System.currentTimeMillis();
		if (path.endsWith("/")) {
			tempImagePath = path + "temp_qq_share_image_" + currentTime
					+ ".jpeg";
		} else {
			tempImagePath = path + "/temp_qq_share_image_" + currentTime
					+ ".jpeg";
		}
		
		String imagePath = null;
		if (image != null) {
			// 通过二进制方式分享时，需要将二进制内容放到本地SD卡文件中
			LogUtil.debug("QQSharePlugin", "image.length" + ":" + image.length);
			
			imagePath = createTempImageFile(tempImagePath, image);
			LogUtil.debug("QQSharePlugin", ("local imagePath:" + ((imagePath == null) ? "imagePath is null" : imagePath)));
			
			// A null path from createTempImageFile, or a file that is no longer there, ends the
			// image step with a toast and null.
			if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
				super.makeToast("SD卡 异常，分享的图片上传失败");
				return null;
			}
		} else if (iamgeLocalUrl != null && iamgeLocalUrl.length() > 0) {
			// 通过本地url方式分享时，需要将图片文件放到应用本地文件下
			try {
				File localFile = new File(iamgeLocalUrl);
				if (!localFile.exists()) {
					super.makeToast("分享的图片不存在，分享失败");
					return null;
				}
				FileInputStream fileIS = new FileInputStream(localFile);
				FileOutputStream fileOS = new FileOutputStream(new File(
						tempImagePath));
				// The image is copied so that the later delete removes only this copy, never the
				// caller's original file.
				StreamUtils.copy(fileIS, fileOS);
			} catch (IOException e) {
				e.printStackTrace();
				super.makeToast("SD卡 异常，分享的图片上传失败");
				return null;
			}
			imagePath = tempImagePath;
		} else {
			LogUtil.error(LOG_TAG, ("imagePath: " + ((iamgeLocalUrl == null) ? "imagePath is null" : iamgeLocalUrl)));
			throw new RuntimeException(
			"you need at least set msgImgUrl or msgImage");
		}
		
		return imagePath;
	}
	
	private void doShareToQQ(final Activity activity, final Bundle params) {
		if (tencent != null) {
			tencent.shareToQQ(activity, params, new ShareUiListener(this));
		}
	}
	
	@Override
	public void login(Activity activity, String extra_info, PluginResultHandler handler) {
		// The caller's handler is wrapped, so a successful SNS step continues into the server
		// token exchange instead of returning directly.
		getSnsToken(activity, extra_info, new LoginSessionCallback(this, handler));
	}

	final void loginByTencent(final TencentSession session, final PluginResultHandler handler) {
		// The session's openid is the only parameter added, and the outcome reaches handler
		// through TokenCallback.
		TokenRequest request = RequestFactory.create(getApplicationContext(), 14);
		request.setCallback(new TokenCallback(this, handler));
		request.addParam("open_id", session.openid);
		request.execute();
	}

	@Override
	public void getSnsToken(Activity activity, String extra_info, PluginResultHandler handler) {
		// String.valueOf turns a missing value into the text "null", so only the exact string
		// "true" forces a fresh QQ login, which first logs out any valid SDK session.
		String tencetLogin = String.valueOf(AppEnvironment.getInstance().getValue("tencentNeedLogin"));
		if(tencetLogin != null && tencetLogin.equals("true")) {
			loginByTencentQQ(activity, extra_info, true, handler);
		}else {
			String rawData = PreferenceUtils.getString(cacheKey);
			if (!TextUtils.isEmpty(rawData)) {
				try {
					JsonConverter gson = new JsonConverter();
					tencentSession = gson.fromJson(rawData, TencentSession.class);

					long curTime = System.currentTimeMillis();
					// expires_in is treated as seconds: "3600" gives 3,600,000 ms, so a session
					// stored an hour or more ago is not reused. A non-numeric value throws, is
					// caught, and leads to a fresh login.
					long accessTokenDuration = Long.parseLong(tencentSession.expires_in) * 1000L;
					if ((curTime - tencentSession.gotTime) < accessTokenDuration) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("access_token", tencentSession.access_token);
						// The OK payload holds access_token, the session's string form and the
						// caller's extra_info; tencentSession stays set for LoginSessionCallback.
						params.put("TencentSession", tencentSession.toString());
						params.put("extra_info", extra_info);
						if(handler != null) {
							PluginResult pR = new PluginResult(PluginResult.Status.OK, params);
							handler.onHandlePluginResult(pR);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loginByTencentQQ(activity, extra_info, false, handler);
		}
	}
	


	private void loginByTencentQQ(final Activity activity, String extra_info, boolean change, final PluginResultHandler handler) {
		
        if (change) {
        	if(tencent.isSessionValid()) {
        		tencent.logout(activity);
        	}
        }
    	Log.i(LOG_TAG, "loginByTencentQQ:" + this.hashCode() + ",  mTencent:" + tencent);
        // "all" is passed as the SDK login scope; the outcome goes to TencentAuthListener together
        // with the handler and extra_info.
        tencent.login(activity, "all", new TencentAuthListener(this, handler, extra_info));
	}
	
	private String createTempImageFile(String path, byte[] image) {
		deleteImageFile(path);

		if (image == null) {
			return null;
		}
		boolean success = false;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(path);
			fileOutputStream.write(image);
			fileOutputStream.flush();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The path is returned only after both write and flush succeed; a failure on close is
		// logged but does not change the result.
		if (success) {
			return path;
		} else {
			return null;
		}
	}

	final void deleteImageFile(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			if (!file.delete()) {
				Log.e(LOG_TAG, filePath + " delete failed.");
			}
		}
	}


    /**
     * Decodes only the bounds first and returns null when the bytes are not a decodable image. It
     * then decodes with a sample size of the longer side divided by 480, truncated: 1920 by 1080
     * gives 4, about 480 by 270, while 800 by 600 gives 1. Square images keep 1 because neither
     * branch runs. The output is re-encoded as JPEG at quality 100 and passed to
     * compressImageQuality; null input is returned as is.
     */
    public byte[] compressImage(byte[] imageData) {
        if (imageData != null) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
           
        	BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        	options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            if (w == -1 || h == -1) {
                return null;
            }
            
            int ratio = 1;
            if (w > h && w > 480.0F) {
            	ratio = (int) (options.outWidth / 480.0F);
            } else if (w < h && h > 480.0F) {
            	ratio = (int) (options.outHeight / 480.0F);
            }
        	options.inSampleSize = (ratio <= 0) ? 1 : ratio;
        	
        	Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        	bitmap.recycle();
          
            imageData = os.toByteArray();
            imageData = compressImageQuality(imageData);
        }
        return imageData;
    }

    /**
     * Size target of 128 * 1024 = 131072 bytes for compressImageQuality.
     */
    private final static int MAX_IMAGE_BYTES = 128 * 1024;
	private byte[] compressImageQuality(byte[] raw) {
		byte[] buffer = raw;
		if (buffer.length < MAX_IMAGE_BYTES) {
			return buffer;
		}

		// 先用JPG大致评估下
		ByteArrayInputStream is = new ByteArrayInputStream(buffer);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		buffer = os.toByteArray();
		int quality = 100;

		// 逐步降低JPEG质量，直到小于大小上限
		do {
			if (buffer.length < MAX_IMAGE_BYTES) {
				break;
			}

			os.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			buffer = os.toByteArray();

			quality -= 10;
		} while (quality >= 0);

		try {
			bitmap.recycle();
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

}
