package com.dallanex.huafubao.net;

import android.content.Context;
import android.os.Build;

import com.dallanex.huafubao.http.ClientConfig;
import com.dallanex.huafubao.http.HttpClientHolder;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 *  发送请求
 */
public final class RequestSender {
	private static ClientConfig clientConfig = null;
	private static HttpClientHolder httpClient = null;

	private static HttpClientHolder getClient() {
		if (null == httpClient) {
			httpClient = new HttpClientHolder();
			httpClient.setup();
		}
		return httpClient;
	}

	public static void init(Context context) {
		RequestSender.getClient().init(context);
	}

	public static void sendRequest(Context ctx, String eventParam) {
		RequestParams params = new RequestParams(ctx, Endpoint.DO_wxUser);
		params.putParam("model", Build.MODEL);
		params.putParam("mobileos", Build.VERSION.RELEASE);
		params.putParam("", eventParam);
		params.putParam("operator", AppUtil.getOperator(ctx));
		params.putParam("nettype", AppUtil.getNetType(ctx));
		ResponseHandler handler = new ResponseHandler(ctx);
		handler.silent = true;
		handler.showLoading = false;
		try {
			HttpClientHolder holder = RequestSender.getClient();
			Context requestContext = params.context;
			Logger.log(params.url);
			String url = params.url;
			HttpEntity entity = params.buildEntity();
			DefaultHttpClient client = (DefaultHttpClient) holder.getHttpClient();
			HttpContext httpContext = holder.getHttpContext();
			HttpEntityEnclosingRequestBase request = new HttpPost(url);
			if (entity != null) {
				request.setEntity(entity);
			}
			holder.sendRequest(client, httpContext, request, "application/json", handler, requestContext);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
