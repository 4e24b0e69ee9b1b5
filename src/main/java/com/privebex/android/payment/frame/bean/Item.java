/*
 * Plain data for one product: its catalogue fields in Product, the owned flag, and settings maps
 * keyed by config key, with no logic of its own.
 */
package com.privebex.android.payment.frame.bean;

import java.util.HashMap;

/**
 * A product of products.txt, whether the player owns it, and its settings per payConfigKey.
 */
public class Item {
    public Product product;
    public boolean isOwned;
    /**
     * The outer key is the config key; the inner map holds that key's settings by name.
     */
    public HashMap<String, HashMap<String, Object>> payConfig;

    public static class Product {
        public String id;
        public String identifier;
        public String name;
        public String description;
        public String icon;
        public int type;
        public float price;
    }
}
