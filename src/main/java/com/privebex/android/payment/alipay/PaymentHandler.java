/*
 * Handles the PayRunnable message on the Looper the plugin was created on. It parses the raw
 * string with PayResult, reports a success, cancel or fail event for the pay source, and answers
 * the plugin's PluginResultHandler. Status "9000" takes the success branch, "6001" the cancel
 * branch, and every other status, including null, the failure branch.
 */
package com.privebex.android.payment.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

final class PaymentHandler extends Handler {

	final AlipayPlugin plugin;

	PaymentHandler(AlipayPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	@Override
	public final void handleMessage(Message msg) {
		String resultStatus = null;
		String resultToCheck = (String) msg.obj;
		String result = null;
		// A null or empty message leaves resultStatus null, which falls into the failure branch,
		// where doCallBack then sends nothing.
		if (!TextUtils.isEmpty(resultToCheck)) {
			PayResult payResult = new PayResult(resultToCheck);
			resultStatus = payResult.resultStatus;
			result = payResult.result;
		}

		LogUtil.d("AlipayV2Plugin", "===>handler result="+result);

		switch (msg.what) {
		case 1:
			if ("9000".equals(resultStatus)) {

				// Event names differ for LDB, LDMEMBER and all other sources, and the same
				// three-way choice repeats in each branch.
				if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDB)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDB_SUCCESS, plugin.payFrom, plugin.methodId);
				}else if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDMEMBER_SUCCESS, plugin.payFrom, plugin.methodId);
				}else{
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_SUCCESS, plugin.payFrom, plugin.methodId);
				}

				JsonObject jsonObject = new JsonObject();
				try {
					if(!TextUtils.isEmpty(result)){
						String totalFeeStr = "total_fee=\"";
						// Pulls the quoted total_fee out of result: for ...&total_fee="0.01"&...
						// the slice is "0.01", stored as custom_params {"total_fee":0.01}.
						int start = result.indexOf(totalFeeStr);
						// Only a marker found after index 0 is used; otherwise custom_params is
						// left out.
						if(start > 0){
							String feeSubStr = result.substring(start+totalFeeStr.length());
							int end = feeSubStr.indexOf("\"");
							feeSubStr = feeSubStr.substring(0,end);
							float total_price = Float.parseFloat(feeSubStr);

							Map<String,Float> map = new HashMap<String, Float>();
							map.put("total_fee",total_price);
							jsonObject.addProperty("custom_params", new Gson().toJson(map));
						}
					}
				}catch (Exception e){
					// A malformed fee is printed, and the success result still goes out, only
					// without custom_params.
					e.printStackTrace();
				}

				if (plugin.resultHandler != null) {
					LogUtil.d("AlipayV2Plugin", "alipay success onHandlePluginResult");
					PluginResult successResult = new PluginResult(
							PluginResult.Status.OK, jsonObject);
					plugin.resultHandler.onHandlePluginResult(successResult);
				}

				LogUtil.d("AlipayV2Plugin", "===>pay ResultStatus = 9000" + " &&  isSignOk");
			} else if ("6001".equals(resultStatus)) {

				if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDB)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDB_CANCEL, plugin.payFrom, plugin.methodId);
				}else if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDMEMBER_CANCEL, plugin.payFrom, plugin.methodId);
				}else{
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_CANCEL, plugin.payFrom, plugin.methodId);
				}

				// CANCEL goes through doCallBack, which builds the message "resultStatus: 6001 or
				// sign error".
				plugin.doCallBack(PluginResult.Status.CANCEL, resultStatus);

				LogUtil.d("AlipayV2Plugin", "===>pay ResultStatus = 6001");
			} else {
				if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDB)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDB_FAIL, plugin.payFrom, plugin.methodId);
				}else if(plugin.payFrom.equals(Count.VALUE_PAY_FROM_LDMEMBER)){
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_PAY_FROM_LDMEMBER_FAIL, plugin.payFrom, plugin.methodId);
				}else{
					Count.onActionReportEvent(plugin.paymentId, Count.ALIPAY_FAIL, plugin.payFrom, plugin.methodId);
				}

				plugin.doCallBack(PluginResult.Status.ERROR, resultStatus);

				LogUtil.d("AlipayV2Plugin", "===>pay ResultStatus other = " + resultStatus);
			}
			break;
		}
	}
}
