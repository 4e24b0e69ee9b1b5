package com.privebex.lib.internal;

/**
 * Marks a payment plugin that the payment frame may call back by name (through invoke).
 */
public interface PluginHook {
}
