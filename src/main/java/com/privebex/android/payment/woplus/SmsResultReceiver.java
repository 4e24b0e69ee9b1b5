/*
 * Records the result code of the SMS-sent broadcast on the shared WoPlusPlugin and reports success
 * or failure to statistics under the plugin's current appId and methodId.
 */
package com.privebex.android.payment.woplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privebex.lib.statistics.Count;

final class SmsResultReceiver extends BroadcastReceiver{
	final WoPlusPlugin plugin;
	SmsResultReceiver(WoPlusPlugin plugin){
		this.plugin = plugin;
	}
	public final void onReceive(Context context, Intent intent) {
		plugin.smsResultCode = getResultCode();
        // -1 is Activity.RESULT_OK; any other code counts as a failed send.
        if(-1==plugin.smsResultCode){
        	Count.onActionReportEventOne(plugin.appId, Count.WOPLUS_PAY_SEND_MESSAGE_SUCCESS, plugin.methodId);
        }else{
        	Count.onActionReportEventOne(plugin.appId, Count.WOPLUS_PAY_SEND_MESSAGE_FAIL, plugin.methodId);
        }
	}

}
