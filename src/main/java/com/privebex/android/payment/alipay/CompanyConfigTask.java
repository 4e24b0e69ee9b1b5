/*
 * Fetches the company index from the server on a pool thread and caches the raw response with a
 * timestamp in the SharedPreferences that pay() reads. It then always resumes the payment by
 * calling processPay.
 */
package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.content.SharedPreferences;

import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.internal.PriveBexCache;

import java.util.HashMap;

import org.json.JSONObject;

final class CompanyConfigTask implements Runnable {

	final AlipayPlugin plugin;
	final HashMap params;
	final Activity activity;
	final SharedPreferences sp;

	CompanyConfigTask(AlipayPlugin plugin, SharedPreferences sp, Activity activity, HashMap params) {
		this.plugin = plugin;
		this.sp = sp;
		this.activity = activity;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			HashMap map = new HashMap<String,Object>();
			map.put("appkey", PriveBexCache.get().getConsumerKey());
			// Blocking GET of payment/get_partner with the app key. A null or ServerError reply
			// resets the index to 0 and skips the cache write, so the next pay() fetches again.
			Object r = RequestExecutor.makeBlockRequest("GET", "payment/get_partner", map, 1024 * 1024, null);
			if(r != null && !(r instanceof ServerError)){
				JSONObject json = new JSONObject(r.toString());
				JSONObject result = json.optJSONObject("result");
				int company = result.optInt("company");
				AlipayPlugin.companyIndex = company;

				//保存到本地
				sp.edit().putString("company", r.toString())
						.putLong("time", System.currentTimeMillis())
						.commit();
			}else{
				AlipayPlugin.companyIndex = 0;
			}
		} catch (Exception e) {
			AlipayPlugin.companyIndex = 0;
			e.printStackTrace();
		}
		// Runs even after a failure, so the payment goes ahead with index 0.
		plugin.processPay(activity,params);
	}
}
