package com.dallanex.huafubao.net;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.security.crypto.Encryptor;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.Logger;
import com.dallanex.huafubao.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 接口配置.
 * 
 */

public final class RequestParams {

	private Map params;
	private Encryptor encryptor = null;

	Context context;
	private Endpoint endpoint;
	String url;

	public RequestParams(Context pContext, Endpoint pEndpoint) {
		context = pContext;
		endpoint = pEndpoint;
		url = pEndpoint.getUrl();
	}

	//put参数
	public final Map putParam(String key, Object value) {
		if (null == params && null == params) {
			synchronized (this) {
				if (null == params) {
					params = new ConcurrentHashMap();
					params.put("",
							TextUtils.isEmpty("") ? "" : SharedPrefs.preferences.getString("".toLowerCase(), ""));
					params.put("IMEI", AppUtil.getImei(context));
					params.put("IMSI", AppUtil.getImsi(context));
					params.put("iccid", AppUtil.getIccid(context));
					params.put("sign", "");
					params.put("version", "1.0");
					params.put("platType", "3");
					params.put("versionCode", "20000");
					params.put("versionName", "2.0.0");
				}
			}
		}
		params.put(key, value);
		return params;
	}
	//// 需要加密的地址{"DO_WxOrder","DO_WxOrderEx","DO_WxQueryOrder","DO_WxHforder","DO_WxSms","DO_verifyCode","DO_verifyPay"}
	public final HttpEntity buildEntity() throws UnsupportedEncodingException {
		String paramString = AppUtil.isEmpty(params) ? "" : new JSONObject(params).toString();
		Logger.log("request-->"+paramString);
		HttpEntity entity = null;
		boolean needEncrypt = false;
		switch (endpoint) {
		case DO_WxOrder:
		case DO_WxOrderEx:
		case DO_WxQueryOrder:
		case DO_WxHforder:
		case DO_WxSms:
		case DO_verifyCode:
		case DO_verifyPay:
			needEncrypt = true;
			break;
		default:
			break;
		}
		if (needEncrypt) // 需要加密
		{
			byte[] data = null;
			try {
				encryptor = new Encryptor();
				data = encryptor.encrypt(paramString.getBytes("UTF-8"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			entity = new ByteArrayEntity(data);
		}
		else {
			entity = new StringEntity(paramString, "UTF-8");
		}
		return entity;
	}
}
