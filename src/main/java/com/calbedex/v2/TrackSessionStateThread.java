/*
 * Polls the foreground task once a minute on a background thread, and ends or restarts the
 * analytics session depending on whether the top activity is one of this app's. The constructor
 * loads the app's declared activity class names only when GET_TASKS is granted; without it, run
 * returns at once. Each check compares the top activity's class name with that list. A name
 * outside the list calls CalbeDexV2API.onSessionEndEvent_Block and is remembered, while a name
 * inside it calls setSessionStartTime. stopTread sets a volatile flag that the loop reads between
 * sleeps, so the thread can finish up to one interval after the call.
 */
package com.calbedex.v2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbedex.v2.utils.LogUtil;

import java.util.List;

/**
 * 跟踪　activity 的生命周期,activity中如果有新的activity启动自动关闭session,如没有，启动session的存货时间 CHECK_TOP_INTERVAL
 */
public class TrackSessionStateThread extends Thread {
    /**
     * Serves as both the delay before the first check and the pause between later checks, in
     * milliseconds (one minute).
     */
    private static final int CHECK_TOP_INTERVAL = 60000;
    private final static int SAVE_LAST_ACTIVITY_TIME_INTERVAL = 1 * 60 * 1000;

    private final static String TAG = TrackSessionStateThread.class.getName();
    private String[] mNames;
    private boolean initOk = false;
    /**
     * Volatile so that the write from stopTread on another thread is seen by the loop in run.
     */
    private volatile boolean stop = false;
    int count = 0;
    private Context context;

    /**
     * Keeps the application context rather than the caller's context. If the permission is
     * missing, mNames stays null and initOk stays false.
     */
    public TrackSessionStateThread(Context c) {
        this.context = c.getApplicationContext();
        String permission = "android.permission.GET_TASKS";
        if (checkPermission(c, permission)) {
            mNames = readAllActivityClassName();
            initOk = true;
        }
    }

    /**
     * Set when the top activity is not one of this app's. It is cleared by the next check that
     * finds one of this app's activities on top, because a stored name from outside mNames leaves
     * foundLast true.
     */
    private String lastActivityName;

    //读取所有的activity 的名称
    private String[] readAllActivityClassName() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);

            ActivityInfo[] activityInfos = packageInfo.activities;
            String[] names=null;
            if (activityInfos != null) {
                names = new String[activityInfos.length];
                int i = 0;
                for (ActivityInfo info : activityInfos) {
                    names[i] = info.name;
                    i++;
                }
                return names;
            }
        } catch (Exception e) {
        }
        return null;
    }


    private void check() {
        // count grows by 60000 per check and the save interval is also 60000, so the modulo is 0
        // on every check and count resets to 0 each time.
        count += CHECK_TOP_INTERVAL;
        if (count % SAVE_LAST_ACTIVITY_TIME_INTERVAL == 0) {
            LogUtil.d(TAG, "  save  SUBMIT_TIME  ");
            count = 0;
        }
        String _className = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
                .getRunningTasks(1);
        // getRunningTasks(1) asks only for the top task; a null or empty result skips this tick.
        if (runningTaskInfo == null || runningTaskInfo.size() <= 0) {
            return;
        }
        ComponentName cn = runningTaskInfo.get(0).topActivity;
        if (cn != null) {
            _className = cn.getClassName();
            if (mNames == null || _className == null) {
                return;
            }
        } else {
            return;
        }

        // Despite its name, foundDiff becomes true when the top class matches one of this app's
        // activities. The loop has no break, so it always scans the whole list.
        boolean foundDiff = false;
        for (String className : mNames) {
            if (className.equals(_className)) {
                foundDiff = true;
            }
        }
        // The top activity is not in this app's declared list, so the session is ended and that
        // class name is stored.
        if (!foundDiff) {

            CalbeDexV2API.onSessionEndEvent_Block();
            LogUtil.d(TAG, " foundDiff  _className  " + _className);
            lastActivityName = _className;

            return;
        }
        LogUtil.d(TAG, " foundon  _className  " + _className);
        LogUtil.d(TAG, "  lastActivityName  " + lastActivityName);
        boolean foundLast = true;
        // Runs on every tick where one of this app's activities is on top, before lastActivityName
        // is examined.
        CalbeDexV2API.setSessionStartTime();
        if (lastActivityName != null) {
            for (String className : mNames) {
                if (className.equals(lastActivityName)) {
                    foundLast = false;
                    break;
                }
            }
        } else {
            return;
        }
        if (foundLast) {
            lastActivityName = null;
        }


    }

    @Override
    public void run() {
        LogUtil.d(TAG, "  run  " + initOk);
        if (initOk) {
            LogUtil.d(TAG, "  sleep  " + CHECK_TOP_INTERVAL);
            try {
                Thread.sleep(CHECK_TOP_INTERVAL);
            } catch (Exception e) {
            }
            LogUtil.d(TAG, "  stop  " + stop);
            while (!stop) {

                LogUtil.d(TAG, "  check  ");
                check();
                try {
                    Thread.sleep(CHECK_TOP_INTERVAL);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true only when PackageManager reports PERMISSION_GRANTED for this package; any other
     * result gives false.
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        PackageManager manager = context.getPackageManager();
        String pkg = context.getPackageName();
        if (manager.checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void stopTread() {
        this.stop = true;
    }

}
