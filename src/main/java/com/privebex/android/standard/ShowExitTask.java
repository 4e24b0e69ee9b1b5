/*
 * Shows the exit prompt on the main thread, choosing by the lowercased "pay" config. For cm, ct
 * and cm_net it calls showExit on a payment plugin through reflective invoke, passing along the
 * same activity and callback. Any other value builds a plain confirm dialog whose listeners report
 * OK or CANCEL to the callback.
 */
package com.privebex.android.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginBridge;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.PaymentInterface;

final class ShowExitTask implements Runnable{
	final StandardPlugin plugin;
	final Activity activity;
	final PluginResultHandler callback;
	ShowExitTask(StandardPlugin plugin,Activity activity,PluginResultHandler callback){
		this.plugin = plugin;
		this.activity = activity; 
		this.callback = callback;
	}
	public final void run() {
		String pay=PriveBexCache.get().getConfig("pay").toLowerCase();
		final PluginBridge bridge = PluginBridge.getInstance((Context) null);
		if (pay.equals("cm")) {
			PaymentInterface cm =(PaymentInterface)bridge.getPlugin("pay_cm");
			cm.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, 
			new Object[]{activity, callback});
		} else if (pay.equals("ct")) {
			// ct prefers the pay_ct plugin and falls back to pay_ct_net when pay_ct is not
			// registered.
			if (bridge.hasPlugin("pay_ct")) {
				PaymentInterface ct = (PaymentInterface)bridge.getPlugin("pay_ct");
				ct.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, 
				new Object[]{activity, callback});
			} else {
				PaymentInterface net = (PaymentInterface)bridge.getPlugin("pay_ct_net");
				net.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, 
				new Object[]{activity, callback});
			}
		} else if (pay.equals("cm_net")) {
			PaymentInterface net = (PaymentInterface)bridge.getPlugin("pay_cm_net");
			net.invoke("showExit", new Class[]{Activity.class, PluginResultHandler.class}, 
			new Object[]{activity, callback});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(plugin.getString("exit_confirm"));
			// Not cancelable, so the back key or a touch outside cannot dismiss it; only the two
			// buttons close it, and each reports a result.
			builder.setCancelable(false);
			builder.setPositiveButton(plugin.getString("confirm"),
					new ExitConfirmListener(this));

			builder.setNegativeButton(plugin.getString("cancel"),
					new ExitCancelListener(this));
			builder.show();
		}
	}
}
