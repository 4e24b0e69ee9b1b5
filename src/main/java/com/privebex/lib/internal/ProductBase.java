package com.privebex.lib.internal;

/**
 * Base of the product beans handed to the game.
 */
public abstract class ProductBase {
}
