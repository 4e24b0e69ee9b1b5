/*
 * The two checks let a caller test for WeChat before sharing. Share and sign-in answer later
 * through a PluginResultHandler, once WeChat's answer reaches WXEntryActivity.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/**
 * The "weixin" plugin: WeChat share and sign-in.
 */
public interface WeixinInterface {
    boolean isWXAppInstalled();

    boolean isWeixinTimelineSupported();

    /** Shares the message (msg_type, share_type and its fields); the result goes to the listener. */
    void sendWeixinMessage(Map<String, Object> message, PluginResultHandler listener);

    /** Signs in with WeChat: OK with the open id and access token. */
    void getWeixinLoginAccessToken(PluginResultHandler handler);
}
