/*
 * Builds a new PaymentMethod for the given id, with the pay_midas plugin and a QQ/WeChat pay
 * label; the context is not kept.
 */
package com.dornero.android.tencent.midas;

import android.content.Context;

import com.privebex.lib.bean.PaymentMethod;

/**
 * The payment method Midas is registered under: id 64, plugin "pay_midas".
 */
final class PaymentMethodProvider {
    PaymentMethodProvider(Context context) {
    }

    PaymentMethod getPaymentMethod(int id) {
        PaymentMethod method = new PaymentMethod();
        method.id = id;
        method.pluginName = "pay_midas";
        method.description = "QQ/微信支付";
        return method;
    }
}
