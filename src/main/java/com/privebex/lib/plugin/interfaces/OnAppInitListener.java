/*
 * Single-method callback that receives an Activity; implementers do their work in onAppInit.
 */
package com.privebex.lib.plugin.interfaces;

import android.app.Activity;

public interface OnAppInitListener {
    void onAppInit(Activity activity);
}
