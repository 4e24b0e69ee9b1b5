/*
 * Starts a telecom SMS payment on the main thread: it registers a fresh CtPayCallback, selects
 * telecom game base 20 and calls smsPayEntry.
 */
package com.privebex.android.payment.tencent_sms;

import com.privebex.lib.utils.LogUtil;

final class CtPayRunnable implements Runnable {
    final String offerId;
    final String channelId;
    final String gameId;
    final String gameName;
    final String goodsName;
    final int price;
    final TencentSmsPlugin plugin;

    CtPayRunnable(TencentSmsPlugin plugin, String offerId, String channelId, String gameId, String gameName, String goodsName, int price) {
        this.plugin = plugin;
        this.offerId = offerId;
        this.channelId = channelId;
        this.gameId = gameId;
        this.gameName = gameName;
        this.goodsName = goodsName;
        this.price = price;
    }

    @Override
    public final void run() {
        plugin.unipayApi.setCallBack(new CtPayCallback(this));
        plugin.unipayApi.setTelecomGameBase(20);
        LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay parmas " + "offerid = " + offerId + ",channelId = " + channelId + ",gameId = " + gameId + ",gameName = " + gameName + ",goodsId = " + plugin.goodsId + ",goodsName = " + goodsName + ",pointId = " + plugin.pointId + ",price = " + String.valueOf(price));
        // goodsId and pointId are read from the plugin when run executes, not when the runnable is
        // built, so they hold whatever perform stored last; price is passed as its decimal string.
        plugin.unipayApi.smsPayEntry(offerId, channelId, gameId, gameName, plugin.goodsId, goodsName, plugin.pointId, String.valueOf(price));
    }
}
