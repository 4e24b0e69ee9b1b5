/*
 * Base for the standard plugin. The final initialize stores the application context before calling
 * the subclass's onInitialize, so getApplicationContext already works inside that hook.
 */
package com.privebex.lib.plugin.interfaces;

import android.content.Context;

/**
 * Base of the "standard" plugin (exit dialog, sound and operator settings).
 */
public abstract class StandardAbstract implements StandardInterface {
    private Context applicationContext;

    @Override
    public final void initialize(Context applicationContext) {
        this.applicationContext = applicationContext;
        onInitialize(applicationContext);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    protected abstract void onInitialize(Context applicationContext);
}
