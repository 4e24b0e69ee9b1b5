/*
 * Routes each payment to one of two SMS payment plugins, chosen by a cached switch flag. It
 * requests a new flag when no request time is stored or the stored time is more than 24 hours old.
 * On initialization it loads a price-to-code map from CmConfigManager and drops prices listed as
 * stopped. shouldFilter then hides products whose price has no remaining code. The map is static,
 * so every instance shares it, and onInitialize must fill it before pay, hasSmsCode or
 * shouldFilter use it.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.content.Context;

import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.plugin.interfaces.OnAppInitListener;
import com.privebex.lib.utils.BasicConfig;
import com.privebex.lib.utils.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CMMpPlugin extends AbstractPaymentPlugin implements OnAppInitListener {
	private static final String logTag = "CMSmsPlugin";
	private static final String configKey = "CM_MP_CONFIG";
	private static final String configTimeKey = "CM_MP_CONFIG_TIME";

	/**
	 * Keyed by price as a Double; null until onInitialize assigns it.
	 */
	private static HashMap<Double, String> smsCodeMap = null;
	@Override
	public boolean isEnabled() {
		return true;
	}

	public CMMpPlugin() {
		super();
	}


	/**
	 * 拿取config值类
	 */
	private void requestMpSwitch() {
		if (isTwentyfourHours()) {
			RequestExecutor.makeRequestInBackground("POST", "get_cm_mp_switch",
					null, 1052929, String.class,
					new MpSwitchCallback(this));
		}
	}

	/**
	 * True when the stored time is 0 (nothing saved) or more than 86,400,000 ms before now, e.g. a
	 * time stored 25 hours ago triggers a new request.
	 */
	private boolean isTwentyfourHours() {
		long timelong = BasicConfig.getLong(configTimeKey);
		LogUtil.i(logTag, "lastRequestTime = " + new Date(timelong).toString());
		if (timelong == 0) {
			return true;
		} else {
			long currentlong = System.currentTimeMillis();
			if (currentlong - timelong > 1000 * 60 * 60 * 24) {
				return true;
			}
		}
		return false;
	}

	private boolean isMpSwitchOn() {
		String config = BasicConfig.getString(configKey);
		LogUtil.i(logTag, "getCMMPConfig = " + config);
		// Only the exact string "1" counts as on; null or any other value means off.
		if (config != null && config.equals("1")) {
			return true;
		}
		return false;
	}

	@Override
	public void pay(HashMap<String, Object> payConfig, PluginResultHandler resultHandler) {
		// The request runs in the background, so this payment still routes on the flag already
		// cached, not on the new response.
		if (isTwentyfourHours()) {
			RequestExecutor.makeRequestInBackground("POST", "get_cm_mp_switch",
					null, 1052929, String.class,
					new MpSwitchCallback(this));
		}

		if (isMpSwitchOn()) {
			CmSmsPlugin cmSmsPlugin = new CmSmsPlugin();
			cmSmsPlugin.setPriceCodeMap(smsCodeMap);
			cmSmsPlugin.startPay(payConfig, resultHandler);
		} else {
			CmMpSmsPlugin cmMpSmsPlugin = new CmMpSmsPlugin();
			cmMpSmsPlugin.setPriceCodeMap(smsCodeMap);
			cmMpSmsPlugin.startPay(payConfig, resultHandler);
		}

	}
	@Override
	public void onDestroy(final Activity context) {
		LogUtil.i(logTag, "onDestroy");
		super.onDestroy(context);
	}
	@Override
	protected void onInitialize(Context context) {
		LogUtil.i(logTag, "onInitialize");
		MpConfigReader reader = CmConfigManager.getReader(context);
		smsCodeMap = reader.getSmsCodeMap();
		wrapSmsCodeMap();
	}

	//重新整理一下smsCodeMap
	private void wrapSmsCodeMap() {
		CmConfigManager.loadStopConfig(PriveBexCache.get().getApplicationContext());
		List<Double> cms = CmConfigManager.getActiveStopPrices();
		LogUtil.i(logTag, "cms = " + cms);
		// Removing stopped prices here makes hasSmsCode find no code for them, so shouldFilter
		// hides those products.
		if (!cms.isEmpty()) {
			for (int i = 0; i < cms.size(); i++) {
				smsCodeMap.remove(cms.get(i));
			}
		}
		LogUtil.i(logTag, "smscodemap = " + smsCodeMap.keySet());
	}

	private boolean hasSmsCode(float price) {
		LogUtil.i(logTag, price + "  smscodemap  = " + smsCodeMap.get((double)price));
		// The float is widened to double to match the map keys, so a key must equal the widened
		// float value exactly.
		return smsCodeMap.get((double) price) != null;
	}

	@Override
	public boolean shouldFilter(HashMap<String, Object> params) {
		LogUtil.i(logTag, "payConfig = " + params);
		if (params.containsKey("product.price")) {
			// A null value or a price that is not a Float throws here, and the product is then
			// filtered out.
			try {
				boolean hasCode = hasSmsCode((Float) params.get("product.price"));
				LogUtil.i(logTag, "shouldFilter " + hasCode);
				return !hasCode;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		// With no price to check, the product is not filtered.
		return false;
	}

	@Override
	public void onAppInit(Activity runningActivity) {
		LogUtil.i(logTag, "onAppInit");
		CmConfigManager.initForActivity(runningActivity);
	}


}
