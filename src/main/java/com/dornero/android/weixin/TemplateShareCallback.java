/*
 * Turns a loaded WeChatTemplate into a Weixin share message and sends it through
 * plugin.sendWeixinMessage. It picks the template entry by shareType and expands its text through
 * plugin.parserTemplate. It then builds a map holding the title, description, msg_type 3,
 * share_type, the link with params appended as URL parameters, and optional icon bytes. A null
 * template gives ERROR "not found template.", and a non-OK result is forwarded unchanged.
 */
package com.dornero.android.weixin;

import android.graphics.drawable.Drawable;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.LogUtil;
import com.dornero.android.weixin.bean.WeChatTemplate;

import java.util.HashMap;
import java.util.Map;

final class TemplateShareCallback implements PluginResultHandler {
	final WeixinPlugin plugin;
	final PluginResultHandler listener;
	final int shareType;
	final Map params;

	TemplateShareCallback(WeixinPlugin plugin, PluginResultHandler listener, int shareType, Map params) {
		this.plugin = plugin;
		this.listener = listener;
		this.shareType = shareType;
		this.params = params;
	}

	@Override
	public void onHandlePluginResult(PluginResult res) {
		if (res.getStatus() == Status.OK) {
			WeChatTemplate template = (WeChatTemplate) res.getData();
			WeChatTemplate.Msg share_msg = null;
			if (template == null) {
				plugin.notifyResult(listener, new PluginResult(Status.ERROR, "not found template."));
				return;
			}
			// shareType 1 selects msg_friends and share_type 1; any other value selects wt_session
			// and share_type 2.
			if (this.shareType == 1) {
				share_msg = template.msg_friends;
			} else {
				share_msg = template.wt_session;
			}
			// Overwrites the text on the template object itself, so the expanded text is what gets
			// sent.
			share_msg.text = plugin.parserTemplate(share_msg.text);
			Map<String, Object> map = new HashMap<String, Object>();
			// 平台名字
			map.put("title", share_msg.title);
			// 介绍Content
			map.put("desc", share_msg.text);
			// 类型
			map.put("msg_type", 3);
			// 微信分享类型
			if (this.shareType == 1) {
				map.put("share_type", 1);
			} else {
				map.put("share_type", 2);
			}

			map.put("web_url", plugin.mapToUrlParams(share_msg.link, params));
			// 构建分享Icon
			Drawable drawable = WeixinPlugin.resources.getDrawable("dgc_weixin_share_icon.png");
			// If the icon drawable is missing, only a warning is logged and the share still goes
			// out, just without "imageBYTE".
			if (drawable != null) {
				byte[] imageBitmap = ImageUtil.drawableToBytes(drawable);
				map.put("imageBYTE", ImageUtil.encodeBytes(imageBitmap, true));
			} else {
				LogUtil.warn("WeixinPlugin", "weixin plugin dgc_weixin_share_icon.png is empty!");
			}
			plugin.sendWeixinMessage(map, listener);
		} else {
			plugin.notifyResult(listener, res);
		}
	}
}
