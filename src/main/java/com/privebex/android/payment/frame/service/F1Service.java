/*
 * A service that does no work of its own: it cannot be bound and asks not to be restarted.
 */
package com.privebex.android.payment.frame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started while the payment screen is stopped (another app is paying), so that the process is
 * kept; stopped when the screen comes back.
 */
public class F1Service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }
}
