/*
 * Shows a short toast on the given activity asking the player to install WeChat or QQ first; Toast
 * needs a looper thread, so it must run on the activity's main thread.
 */
package com.dornero.android.tencent.midas;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the player that paying needs WeChat or QQ.
 */
final class NotInstalledNoticeRunnable implements Runnable {
    final MidasPay plugin;
    final Activity activity;

    NotInstalledNoticeRunnable(MidasPay plugin, Activity activity) {
        this.plugin = plugin;
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "请先安装微信或QQ", Toast.LENGTH_SHORT).show();
    }
}
