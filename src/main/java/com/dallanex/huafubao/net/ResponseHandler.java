package com.dallanex.huafubao.net;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dallanex.huafubao.http.AsyncHandler;
import com.dallanex.huafubao.view.LoadingDialog;
import com.dallanex.huafubao.view.LocalStore;
import com.dallanex.huafubao.util.DialogUtil;
import com.dallanex.huafubao.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 服务器响应消息总处理器
 * 
 */
public final class ResponseHandler extends AsyncHandler {

	private LoadingDialog loadingDialog = null;
	private LocalStore localStore = null;

	private String loadingMessage = "";
	private String title;
	private String buttonText;
	private boolean cancelable = true;
	private boolean failed = false;
	// 业务错误信息是否出提示框，默认显示
	boolean silent = false;
	boolean showLoading = true;
	private DialogInterface.OnClickListener defaultClickListener = DialogUtil.defaultListener;
	private DialogInterface.OnClickListener clickListener = null;
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}

	};
	Context context;
	
	

	public ResponseHandler(Context context) {
		this.context = context;
		loadingDialog = new LoadingDialog(context);
		localStore = new LocalStore(context);
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		Logger.log("statusCode="+statusCode);
		for (Header h : headers) {
			Logger.log(h.getName()+"="+h.getValue());
		}
		Logger.log("onSuccess-->"+json.toString());
		if (!ResponseParser.isSuccess(json) && !failed) { // 业务错误信息处理
			showFailure(0, null, ResponseParser.getMessage(json), null);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		showFailure(statusCode, headers, responseString, throwable);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		showFailure(statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		showFailure(statusCode, headers, errorResponse == null ? "" : errorResponse.toString(), throwable);
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (showLoading)
			loadingDialog.show(loadingMessage, cancelable, cancelListener);
	}

	@Override
	public final void onFinish() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onFinish();
	}

	private void showFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Logger.log("onFailure begin!");
		Logger.log("statusCode="+statusCode);
		if (null != headers) {
			for (Header h : headers) {
				Logger.log(h.getName()+"="+h.getValue());
			}
		}
		Logger.log(throwable);
		if (throwable != null) {
			final class Common {

				private String getErrorInfoFromException(Throwable e) {
					try {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						return sw.toString();
					} catch (Exception e2) {
						return "bad getErrorInfoFromException";
					}
				}
			}
			System.out.println(new Common().getErrorInfoFromException(throwable));
			System.out.println("throwable.getLocalizedMessage()="+throwable.getLocalizedMessage());
			System.out.println("throwable.getMessage()="+throwable.getMessage());
			System.out.println("throwable.getClass().getName()="+throwable.getClass().getName());
			String errorStr = throwable.getClass().getName() + throwable.getMessage();
		}
		if (TextUtils.isEmpty(responseString)) {
			responseString = "服务暂时不可用，请稍后重试！";
		}
		String content = "";
		if (!responseString.contains("resolve")) // 直接处理业务错误信息
		{
			content = responseString;
		}
		if (!silent) {// 为true直接返回，不提示
			if (null == clickListener) { // clickListener为空，采用默认单按钮监听事件
				DialogUtil.showMessage(context, content, title, defaultClickListener);
			} else { // clickListener为非空，监听事件由调用者指定
				DialogUtil.showChoice(context, content, title, defaultClickListener, buttonText, clickListener);
			}
			Logger.log("onFailure end!");
		}
	}
	

}
