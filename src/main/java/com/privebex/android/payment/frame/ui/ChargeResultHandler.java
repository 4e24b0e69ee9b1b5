/*
 * Handles the result a payment plugin reports for a payment started by StartPayRunnable, and acts
 * on the activity reached through that runnable. It first makes sure the result's JSON raw message
 * carries the order id held in the activity's params. For a successful charge flow (an
 * online-charge product or show type 2), it marks the charge completed, stores the method and
 * price, and refreshes the balance, either from the message or by a new balance request. Finally
 * it decides whether to pass the result to notifyTransaction.
 */
package com.privebex.android.payment.frame.ui;

import com.privebex.android.PriveBex;
import com.privebex.android.payment.frame.bean.ChargeWrapper;
import com.google.gson.JsonObject;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.utils.BasicConfig;
import com.privebex.lib.utils.LogUtil;

class ChargeResultHandler implements PluginResultHandler {

    final StartPayRunnable outer ;
    ChargeResultHandler(StartPayRunnable startPayRunnable){
        outer = startPayRunnable;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        // Any failure here, such as a raw message that is not a JsonObject, is only printed, so
        // the result still reaches the checks below.
        try {
            String orderId = (String) outer.activity.params.get("order.id");
            JsonObject rawMessage = (JsonObject) result.getRawMessage();
            if (rawMessage == null) {
                rawMessage = new JsonObject();
            }
            // An order_id already in the plugin's message is kept. params has no order.id when
            // commonPayAction did not generate one, and then nothing is added.
            if (!rawMessage.has("order_id") && orderId != null) {
                rawMessage.addProperty("order_id", orderId);
            }
            result.setRawMessage(rawMessage);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 判断是否是完成的一次充值，充值点进入
        if ((outer.activity.item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || outer.activity.showType == 2)
                && result.getStatus() == PluginResult.Status.OK) {
            // 充值成功
            outer.activity.chargeCompleted = true;
            // 保存一些信息
            BasicConfig.putInt("last_method_id", outer.activity.methodId);
            BasicConfig.putFloat("last_payment_price", outer.activity.item.product.price);
            // 查询余额
            try {
                JsonObject rawMessage = (JsonObject) result.getRawMessage();
                // The message is read again after the block above has replaced a missing one with
                // an empty object. A balance such as "12.5" is shown as "12.50", and a non-numeric
                // balance throws into the empty catch below.
                if (rawMessage.has("balance")) {
                    // 余额已返回，直接使用
                    ChargeWrapper.chargeWrapper.balance = rawMessage.get("balance").getAsString();
                    if (outer.activity.paymentDialog != null) {
                        PaymentDialogFactory.updateBalance(String.format("%.2f", Float.parseFloat(ChargeWrapper.chargeWrapper.balance)));
                    }
                } else {
                    // 重新查询
                    outer.activity.showWaitDialog(outer.activity.paymentPlugin.getString("wait_for_server_response"));
                    ChargeWrapper.requestBalance(new BalanceQueryCallback(this));
                }
            } catch (Exception e) {
            }
        }
        LogUtil.d("PriveBexActivity", "chargeonce:"+ outer.activity.paymentPlugin.getChargeOnce()+",type:" + outer.activity.item.product.type + ",result:" + result.getStatus());


        // In a charge flow the result is forwarded only when chargeOnce is set and the status is
        // OK or CREATED_ORDER. For any other product every result is forwarded.
        if ((outer.activity.paymentPlugin.getChargeOnce() || !(outer.activity.item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || outer.activity.showType == 2))
                && (!(outer.activity.item.product.type == PriveBex.Product.TYPE_ONLINE_CHARGE || outer.activity.showType == 2)
                || result.getStatus() == PluginResult.Status.OK || result.getStatus() == PluginResult.Status.CREATED_ORDER)) {
            outer.activity.notifyTransaction(result);
        }
    }

}
