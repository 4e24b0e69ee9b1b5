/*
 * Contract of the payment plugin. It extends PluginInterface, so PluginBridge makes and
 * initialises it like any other plugin. Operations that may take time report through a
 * PluginResultHandler rather than a return value. Quick lookups such as getPredictPayment,
 * getGivensForProduct and isProductPurchased return their answer directly. onResume and onPause
 * take the host Activity, so the host forwards its own lifecycle to them.
 */
package com.privebex.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.plugin.PluginResultHandler;

/**
 * The "payment" plugin: every payment call of PriveBex goes through it.
 */
public interface PaymentFrameworkInterface extends PluginInterface {
    void onUserLogin();

    /**
     * Takes the plugin class rather than an object, so creating it is left to the implementation.
     * The PaymentMethod describes the method it serves.
     */
    void registerPaymentPlugin(Context context, Class<? extends DynamicPaymentPlugin> pluginClass, PaymentMethod method);

    String getPredictPayment();

    /**
     * The overload with an identifier asks about one product instead of the general case.
     */
    String getPredictPayment(String identifier);

    void isAvailablePayment(Context context, int methodId, PluginResultHandler handler);

    void setCharegeOnce(boolean chargeOnce);

    void purchaseProduct(Activity activity, String identifier, float price, String desc, String extraInfo,
                         String serverId, int point, PluginResultHandler handler);

    /**
     * Same as the overload above, plus a roleId.
     */
    void purchaseProduct(Activity activity, String identifier, float price, String desc, String extraInfo,
                         String serverId, String roleId, int point, PluginResultHandler handler);

    /**
     * Names the payment method directly by id and adds a discount, instead of passing price,
     * description and server details.
     */
    void purchaseProduct(Activity activity, String identifier, int methodId, float discount, PluginResultHandler handler);

    String getGivensForProduct(String identifier);

    void getGivensListForProduct(PluginResultHandler handler);

    boolean isProductPurchased(String identifier);

    void showRedeemView(Activity activity, PluginResultHandler handler);

    /**
     * The overload with role and server narrows the redeem to that player and server.
     */
    void showRedeemView(Activity activity, String role, String server, PluginResultHandler handler);

    void getRedeemResult(Activity activity, PluginResultHandler handler, String code);

    void setCustomVersion(String version);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void getProductInfoByIdentifier(String identifier, PluginResultHandler handler);
}
