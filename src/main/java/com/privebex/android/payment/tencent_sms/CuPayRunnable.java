/*
 * Starts a unicom SMS payment on the main thread: it registers a fresh CuPayCallback so results
 * reach the unicom handling, selects unicom game base 1 and calls smsPayEntry.
 */
package com.privebex.android.payment.tencent_sms;

import com.privebex.lib.utils.LogUtil;

final class CuPayRunnable implements Runnable {
    final String offerId;
    final String channelId;
    final String gameId;
    final String gameName;
    final String goodsName;
    final int price;
    final TencentSmsPlugin plugin;

    CuPayRunnable(TencentSmsPlugin plugin, String offerId, String channelId, String gameId, String gameName, String goodsName, int price) {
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
        plugin.unipayApi.setCallBack(new CuPayCallback(this));
        plugin.unipayApi.setUnicomGameBase(1);
        LogUtil.d("TencentSmsPlugin", "tencent_sms ct pay parmas " + "offerid = " + offerId + ",channelId = " + channelId + ",gameId = " + gameId + ",gameName = " + gameName + ",goodsId = " + plugin.goodsId + ",goodsName = " + goodsName + ",pointId = " + plugin.pointId + ",price = " + String.valueOf(price));
        // goodsId and pointId come from the plugin fields at run time, as set by perform's unicom
        // branch; price goes in as a decimal string.
        plugin.unipayApi.smsPayEntry(offerId, channelId, gameId, gameName, plugin.goodsId, goodsName, plugin.pointId, String.valueOf(price));
    }
}
