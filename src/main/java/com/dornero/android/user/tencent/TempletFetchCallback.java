/*
 * Handles the server reply for the templet configuration that TempletLoader.loadTemplet requests.
 * A reply is cached, searched for the requested tag, and the match is resolved into a personalized
 * share before it reaches the listener; a missing tag, an empty reply or a server failure becomes
 * an ERROR result.
 */
package com.dornero.android.user.tencent;

import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ErrorMessages;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.user.tencent.bean.QQTemplet;
import com.dornero.android.user.tencent.bean.QQTemplet.Templet;

final class TempletFetchCallback implements RequestCallback {
	final String templetTag;
	final PluginResultHandler listener;

	TempletFetchCallback(PluginResultHandler listener, String identifier) {
		this.listener = listener;
		this.templetTag = identifier;
	}

	@Override
	public void onSuccess(Object result) {
		if (result != null && listener != null) {
			// Stored under the same key that loadTemplet reads first, so later lookups can skip
			// the request; the lifetime passed is 24 * 3600 = 86400.
			CacheManager.getInstance().put("SnsShare/tpl_config", String.valueOf(result), 24 * 3600);

			// The cast holds because the request names QQTemplet.class as the response type.
			QQTemplet tpl = (QQTemplet) result;
			Templet t = TempletLoader.findTempletByTag(tpl.result, templetTag);
			if (t != null) {
				TempletLoader.resolveTemplet(t);
				listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, t));
			} else {
				// The message carries the tag as given, which helps a caller spot a mistyped
				// identifier.
				listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "templet not found. please check identifier: " + templetTag));
			}
		} else if (listener != null) {
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, ErrorMessages.EMPTY_RESPONSE));
		}
	}

	@Override
	public void onFailure(ServerError error) {
		if (listener != null) {
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error));
		}
	}

}
