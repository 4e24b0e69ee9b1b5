/*
 * Negative-button handler for the exit dialog built by ShowExitTask; it sends a CANCEL
 * PluginResult to the task's callback and does nothing when that callback is null.
 */
package com.privebex.android.standard;

import android.content.DialogInterface;

import com.privebex.lib.plugin.PluginResult;

final class ExitCancelListener implements DialogInterface.OnClickListener{
	final ShowExitTask exitTask;
	ExitCancelListener(ShowExitTask exitTask){
		this.exitTask = exitTask;
	}
	public final void onClick(DialogInterface dialog, int which) {
		if(exitTask.callback!=null){
			PluginResult result = new PluginResult(PluginResult.Status.CANCEL);
			exitTask.callback.onHandlePluginResult(result);
		}
	}
}
