/*
 * Plain data holder with no behaviour; its three fields are set from outside.
 */
package com.privebex.lib.dex;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A payment plugin loaded from a dex file, with its own assets and resources.
 */
public class DexPlugin {
    public String packageName;
    public AssetManager assetManager;
    public Resources resources;
}
