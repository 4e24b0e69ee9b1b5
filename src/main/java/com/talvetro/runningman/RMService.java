/*
 * On each start request, starts a new thread that waits four seconds, then posts a status-bar
 * notification with id 1. Tapping it launches the package's MyActivity as a launcher entry and
 * removes the notification. Binding is not supported. Each start gets its own thread, and because
 * the id is fixed, a later post replaces an earlier one.
 */
package com.talvetro.runningman;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * RMService 继承于 Service
 *
 *   启动后在后台线程中等待4秒，然后发出一条通知。
 *
 */
public class RMService extends Service
{
    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind, so the service is used only through start requests.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent , int startId)
    {
        final String pkgName = getPackageName();
        // Stored in finals so the anonymous Runnable can use them for the PendingIntent and the
        // notification text.
        final Service service = this;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An interrupt jumps to the catch, so no notification is posted.
                    Thread.currentThread().sleep(4000);  //设置为休眠4秒

                    //取得消息管理对象
                    NotificationManager barmanager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);

                    //初始化消息对象
                    Notification notice = new Notification(android.R.drawable.stat_notify_chat, "服务器发来信息了", System.currentTimeMillis());

                    //点击后自动清除该消息
                    notice.flags = Notification.FLAG_AUTO_CANCEL;

                    //初始化意图，意图的指向为本包下的MyActivity
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(pkgName, pkgName + ".MyActivity"));
                    // NEW_TASK is required because a Service context has no task of its own to
                    // start an activity into.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


                    //初始化Pendingintent，点击该消息时发出上面的意图
                    PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                            intent, 0);

                    //设置Notification对象的显示信息
                    notice.setLatestEventInfo(service, "通知", "信息:" + "1234", contentIntent);

                    //发出该通知消息
                    barmanager.notify(1, notice);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
        t.start();
    }
}
