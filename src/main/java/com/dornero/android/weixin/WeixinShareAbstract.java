/*
 * Activity that receives Weixin callbacks after a share or an auth. It builds the Weixin API with
 * the "weixin_app_id" config value and hands each incoming intent to it, which dispatches to onReq
 * or onResp. Auth responses are passed to WeixinAuthManager. Any other response has its errCode
 * mapped to a localized status string and is reported to WeixinPlugin.onShareResult, as OK for
 * ERR_OK and as ERROR otherwise.
 */
package com.dornero.android.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s1.lib.internal.ConfigManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调界面<br>
 * 透明无标题，处理完回调后立即关闭<br>
 */
public class WeixinShareAbstract extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WeixinShareAbstract";
	/**
	 * IWXAPI
	 */
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window created for this
		// activity.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// 创建一个api
		wxApi = WXAPIFactory.createWXAPI(this,
				ConfigManager.getInstance().getConfig("weixin_app_id"));
		wxApi.handleIntent(getIntent(), this);
		// Finishing here, as well as in onReq and onResp, keeps the activity alive only for the
		// callback dispatch.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this newest callback intent instead of the one that
		// first started the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		baseReq.getType();
		finish();
	}

	/**
	 * 实现分享之后的回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.info(TAG, "onResp");
		if (resp instanceof SendAuth.Resp) {
			WeixinAuthManager.getInstance().handleAuthResp((SendAuth.Resp) resp);
		} else {
			// status stays empty when WeixinPlugin.resources is null, so a result is still
			// reported, only with an empty message.
			String status = "";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_success");
				}
				break;

			// ERR_COMM and ERR_UNSUPPORT share the same string key; ERR_SENT_FAILED and unknown
			// codes share the common-error key.
			case BaseResp.ErrCode.ERR_COMM:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_unspported");
				}
				break;

			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_unspported");
				}
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_cancel");
				}
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_denied");
				}
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_comman_error");
				}
				break;

			default:
				if (WeixinPlugin.resources != null) {
					status = WeixinPlugin.resources.getString("weixin_share_status_comman_error");
				}
				break;
			}

			/* 通知分享结果 */
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				PluginResult result = new PluginResult(Status.OK, status);
				WeixinPlugin.onShareResult(this, result);
			} else {
				PluginResult result = new PluginResult(Status.ERROR, status);
				WeixinPlugin.onShareResult(this, result);
			}
		}
		// Runs for auth and share responses alike, after the result has been handed on.
		finish();
	}

}
