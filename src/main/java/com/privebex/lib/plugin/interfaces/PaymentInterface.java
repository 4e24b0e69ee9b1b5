/*
 * Adds to PluginInterface the one query that payment plugins share, isEnabled.
 */
package com.privebex.lib.plugin.interfaces;

public interface PaymentInterface extends PluginInterface {
    boolean isEnabled();
}
