/*
 * Runs the China Mobile part of an SMS purchase on the main thread, choosing between the MM and
 * game-base SDK entries by the plugin's carrierType. Each branch pulls its carrier-specific goods
 * and point ids out of the raw request map and stores them on the plugin. It then checks every
 * argument and either calls the matching TencentUnipayAPI pay entry or reports ERROR through
 * notifyPay with a TENCENT_SMS_PAY_FAIL count. Results of a started payment arrive later at the
 * callback that onCreate registered for that carrierType.
 */
package com.privebex.android.payment.tencent_sms;

import android.content.Context;
import android.text.TextUtils;

import com.privebex.lib.plugin.PluginResult.Status;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;

import java.util.HashMap;

final class CmPayRunnable implements Runnable {
    final TencentSmsPlugin plugin;
    /**
     * Raw request map from pay; only the cm_ and cmcc_ id keys are read from it here.
     */
    final HashMap params;
    final Context context;
    final String cmCode;
    final String offerId;
    final String channelId;
    final String gameId;
    final String gameName;
    final String goodsName;
    final int price;
    final boolean isRepeat;

    CmPayRunnable(TencentSmsPlugin plugin, HashMap params, Context context, String cmCode, String offerId, String channelId, String gameId, String gameName, String goodsName, int price, boolean isRepeat) {
        this.plugin = plugin;
        this.params = params;
        this.context = context;
        this.cmCode = cmCode;
        this.offerId = offerId;
        this.channelId = channelId;
        this.gameId = gameId;
        this.gameName = gameName;
        this.goodsName = goodsName;
        this.price = price;
        this.isRepeat = isRepeat;
    }

    /**
     * The two branches are separate ifs, but carrierType holds one value, so at most one runs;
     * with carrierType still at -1 neither runs and no result reaches the handler.
     */
    @Override
    public final void run() {

        // 移动MM支付
        if (plugin.carrierType == TencentSmsPlugin.CMMM_FLAG) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay");
            final String cmGoodsId = (String) params.get("cm_goods_Id");
            final String cmPointId = (String) params.get("cm_point_Id");

            // This first failure path also shows the no-pay-method toast; the later argument check
            // does not.
            if (cmGoodsId == null || TextUtils.isEmpty(cmGoodsId) || cmPointId == null || TextUtils.isEmpty(cmPointId)) {
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm goodsId is null or pointId is null");
                plugin.notifyPay(plugin.notifyMessage, Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, plugin.methodId);
                plugin.showToastView(context, plugin.notifyMessage);
                return;
            }
            plugin.goodsId = cmGoodsId;
            // Stored as an int that must end up above zero to pass the next check, e.g. "5" passes
            // but "0" is rejected there; text that is not a decimal int makes parseInt throw.
            plugin.pointId = Integer.parseInt(cmPointId);
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay goodsId = " + plugin.goodsId + ",pointId = " + plugin.pointId);
            // Game base 12 selects the MM path, matching what onCreate sets for CMMM_FLAG; it is
            // set before the argument check, so it stays set even when that check fails.
            plugin.unipayApi.setMobileGameBase(12);
            if (TextUtils.isEmpty(cmCode) || TextUtils.isEmpty(offerId)
                    || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(gameId)
                    || TextUtils.isEmpty(gameName) || TextUtils.isEmpty(plugin.goodsId)
                    || TextUtils.isEmpty(goodsName) || plugin.pointId <= 0 || price <= 0) {
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay parmas contains null");
                plugin.notifyPay(plugin.notifyMessage, Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, plugin.methodId);
                return;
            }
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmmm pay parmas cmCode = " + cmCode + ",offerid = " + offerId + ",channelId = " + channelId + ",gameId = " + gameId + ",gameName = " + gameName + ",goodsId = " + plugin.goodsId + ",goodsName = " + goodsName + ",pointId = " + plugin.pointId + ",price = " + String.valueOf(price));
            // Uses the goodsId and pointId just stored on the plugin; price goes in as its decimal
            // string, so 6 becomes "6".
            plugin.unipayApi.smsMobileMMPayEntry(cmCode, "test", offerId, channelId, gameId, gameName, plugin.goodsId, goodsName, plugin.pointId, String.valueOf(price));
        }

        // 移动游戏基地短信支付
        if (plugin.carrierType == TencentSmsPlugin.CMCC_FLAG) {
            LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay");
            plugin.cmccGoodsId = (String) params.get("cmcc_goods_Id");
            plugin.cmccPointId = (String) params.get("cmcc_point_Id");

            if (TextUtils.isEmpty(plugin.cmccGoodsId) || plugin.cmccGoodsId == null ||
                    TextUtils.isEmpty(plugin.cmccPointId) || plugin.cmccPointId == null) {
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmccGoodsId is null or cmccPointId is null");
                plugin.notifyPay(plugin.notifyMessage, Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, plugin.methodId);
                plugin.showToastView(context, plugin.notifyMessage);
                return;
            }

            LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay params " + "isRepeat = " + isRepeat + ",cmccPointId = " + plugin.cmccPointId + ",offerId = " + offerId + ",channelId = " + channelId + ",gameId = " + gameId + ",gameName = " + gameName + ",cmccGoodsId = " + plugin.cmccGoodsId + ",goodsName = " + goodsName + ",price = " + price);

            // Game base 11 matches the CMCC setup in onCreate, whose CmPayCallback receives the
            // result.
            plugin.unipayApi.setMobileGameBase(11);
            if (Boolean.valueOf(isRepeat) == null || TextUtils.isEmpty(plugin.cmccPointId) || TextUtils.isEmpty(offerId)
                    || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(gameId)
                    || TextUtils.isEmpty(gameName) || TextUtils.isEmpty(plugin.cmccGoodsId)
                    || TextUtils.isEmpty(goodsName) || price <= 0) {
                LogUtil.d("TencentSmsPlugin", "tencent_sms cmcc pay parmas contains null");
                plugin.notifyPay(plugin.notifyMessage, Status.ERROR);
                // 调用短代支付失败
                Count.onActionReportEventOne(plugin.itemId, Count.TENCENT_SMS_PAY_FAIL, plugin.methodId);

            } else {
                // The leading 0 and true and the null after cmccPointId are fixed values; isRepeat
                // comes from the request's isRepeat entry.
                plugin.unipayApi.smsMobileHEPayEntry(0, true, isRepeat,
                        plugin.cmccPointId, null, offerId, channelId, gameId,
                        gameName, plugin.cmccGoodsId, goodsName, String.valueOf(price));
            }
        }
    }
}
