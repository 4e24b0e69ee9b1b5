package com.privebex.lib.plugin.interfaces;

import java.util.Map;

/**
 * Base of the payment framework plugin: payment plugins ask it for a method's settings.
 */
public abstract class PaymentFrameAbstract implements PaymentFrameworkInterface {
    /** The settings of the method with that id (its payConfigKey's values), or null. */
    public abstract Map<String, Object> getPayConfig(int methodId);
}
