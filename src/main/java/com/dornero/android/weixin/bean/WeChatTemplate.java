/*
 * Holds two share messages, each a title, text and link in public fields that are set directly,
 * with no checks or defaults.
 */
package com.dornero.android.weixin.bean;

/**
 * The game's WeChat share template: one message for the timeline (msg_friends) and one for a chat
 * (wt_session).
 */
public class WeChatTemplate {
    public Msg msg_friends;
    public Msg wt_session;

    public static class Msg {
        public String title;
        public String text;
        public String link;
    }
}
