package com.talvetro.runningman.wxapi;

import com.privebex.android.payment.wechat.WechatAbstract;

/**
 * Where WeChat delivers a payment's answer; all handling is inherited from WechatAbstract.
 */
public class WXPayEntryActivity extends WechatAbstract {
}
