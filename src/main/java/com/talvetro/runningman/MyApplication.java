/*
 * At process start, Skynet.onApplicationCreate is called before Application.onCreate.
 */
package com.talvetro.runningman;

import android.app.Application;
import android.util.Log;

import com.dornero.android.Skynet;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        Log.e("TPush","onApplicationCreate");
        Skynet.onApplicationCreate(this);
        super.onCreate();
    }
}
