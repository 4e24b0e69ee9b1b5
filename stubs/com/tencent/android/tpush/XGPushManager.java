/* Stand-in for the Tencent push SDK's XGPushManager. There is no push server here: registering
   makes the device token (from the package and the device id) and hands it to the callback; a
   local notification is scheduled with AlarmManager for its date, hour and minute and posted by
   XGPushReceiver when due; clearing cancels the scheduled ones. */
package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XGPushManager {

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        final String token;
        try {
            String id = context.getPackageName() + "/" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            token = sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    /** Returns the id of the scheduled notification, or -1 when its time cannot be read. */
    public static long addLocalNotification(Context context, XGLocalMessage msg) {
        Date when;
        try {
            String date = msg.date != null ? msg.date : new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            when = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(date + String.format("%02d%02d",
                    Integer.parseInt(msg.hour), Integer.parseInt(msg.min)));
        } catch (Exception e) {
            return -1;
        }
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        int id = prefs.getInt("next_id", 1);
        prefs.edit().putInt("next_id", id + 1).putString("scheduled", prefs.getString("scheduled", "") + id + ",").commit();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, when.getTime(), pending(context, id, msg));
        return id;
    }

    static PendingIntent pending(Context context, int id, XGLocalMessage msg) {
        Intent intent = new Intent(context, XGPushReceiver.class);
        if (msg != null) {
            intent.putExtra("id", id);
            intent.putExtra("title", msg.title);
            intent.putExtra("content", msg.content);
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void clearLocalNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getString("scheduled", "").split(",")) {
            if (!id.isEmpty()) alarms.cancel(pending(context, Integer.parseInt(id), null));
        }
        prefs.edit().remove("scheduled").commit();
    }
}
