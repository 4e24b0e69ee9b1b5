/*
 * An activity whose behaviour comes entirely from WeixinShareAbstract, with nothing added.
 */
package com.talvetro.runningman.wxapi;

import com.dornero.android.weixin.WeixinShareAbstract;

public class WXEntryActivity extends WeixinShareAbstract {
}
