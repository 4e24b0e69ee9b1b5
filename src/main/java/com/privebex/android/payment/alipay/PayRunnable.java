/*
 * Runs the blocking PayTask.pay call off the caller's thread and posts its raw result string to
 * the plugin's PaymentHandler.
 */
package com.privebex.android.payment.alipay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.privebex.lib.utils.LogUtil;

final class PayRunnable implements Runnable {

	final AlipayPlugin plugin;
	final Activity activity;
	final String orderInfo;

	PayRunnable(AlipayPlugin plugin, Activity activity, String orderInfo) {
		this.plugin = plugin;
		this.activity = activity;
		this.orderInfo = orderInfo;
	}

	@Override
	public final void run() {
		// 构造PayTask 对象
		PayTask alipay = new PayTask(activity);
		// 调用支付宝客户端进行支付
		final String result = alipay.pay(orderInfo);
		LogUtil.d("AlipayV2Plugin", "===>payTask result ="+result);
		Message msg = new Message();
		msg.obj = result;
		// what = 1 is the only case PaymentHandler handles, and any other value would be ignored.
		msg.what = 1;
		plugin.handler.sendMessage(msg);
	}
}
