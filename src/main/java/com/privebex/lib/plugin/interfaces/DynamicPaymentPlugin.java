package com.privebex.lib.plugin.interfaces;

/**
 * A payment plugin that the game registers at run time (PriveBex.registerPaymentPlugin) instead
 * of through the plugin list.
 */
public abstract class DynamicPaymentPlugin extends AbstractPaymentPlugin {
}
