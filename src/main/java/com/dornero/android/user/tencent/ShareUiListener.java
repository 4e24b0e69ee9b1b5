/*
 * Receives the outcome of a QQ share. Every outcome first deletes the temporary image at the
 * shared static tempImagePath; errors are then logged and shown to the user in a toast, while
 * cancels and completions are only logged.
 */
package com.dornero.android.user.tencent;

import com.s1.lib.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareUiListener implements IUiListener {

	final TencentUserPlugin plugin;

	ShareUiListener(TencentUserPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onError(UiError e) {
		plugin.deleteImageFile(TencentUserPlugin.tempImagePath);
		LogUtil.info("QQSharePlugin", "onError: " + e.errorMessage);
		plugin.makeToast("非常抱歉，无法分享QQ。" + e.errorMessage);
	}

	@Override
	public void onCancel() {
		plugin.deleteImageFile(TencentUserPlugin.tempImagePath);
		LogUtil.info("QQSharePlugin", "onCancel");
	}

	@Override
	public void onComplete(Object obj) {
		plugin.deleteImageFile(TencentUserPlugin.tempImagePath);
		if (obj != null) {
			LogUtil.info("QQSharePlugin", "onComplete: " + obj.toString());
		}
	}

}
