/*
 * Plain settings bean for one payment method; enabled starts true and every other flag false until
 * set.
 */
package com.privebex.lib.bean;

/**
 * One payment method of payment_config.xml: which plugin pays, and when its order is made.
 */
public class PaymentMethod {
    public int id;
    public String pluginName;
    public String description;
    public String payConfigKey;
    public boolean enabled = true;
    public boolean needCreateOrderFromServer;
    public boolean needGenerateOrder;
    public boolean needCreateOrderAfterPaid;
    public boolean showPaidNotify;
    public boolean needRelatedApk;
    public String relatedApkPackage;
}
