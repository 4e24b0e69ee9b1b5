/*
 * Persists a single record of the last session (pid, session id, start time and submit time) in a
 * private SharedPreferences file behind a process-wide singleton. saveStartTimeData writes all
 * four values, and saveData moves only the submit time to now. getData reads the values back into
 * a LastBriskInfoBean or returns null, and clearData wipes the file. Every method is synchronized
 * and writes with a synchronous commit.
 */
package com.calbedex.v2.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedex.v2.utils.LogUtil;

public class LastV2BriskInfoRecorder {

    /**
     * A non-static inner class, so it can only be created through a recorder instance, as getData
     * does.
     */
    public class LastBriskInfoBean{
        public int pid;
        public String sessionId;
        public long startTime;
        public long submitTime;
    }

    private static final String TAG = "LastV2BriskInfoRecorder";
    private static LastV2BriskInfoRecorder instance = null;
    private static final String SHAREDPREFERENCES_NAME = "LastV2BriskInfoRecorder";
    private static final String SHAREDPREFERENCES_KEY_SESSION_ID = "key_session_id";
    private static final String SHAREDPREFERENCES_KEY_START_TIME = "key_start_time";
    private static final String SHAREDPREFERENCES_KEY_SUBMIT_TIME = "key_submit_time";
    private static final String SHAREDPREFERENCES_KEY_PID = "key_pid";
    private Context mContext;
    private SharedPreferences sharedPreferences;

    /**
     * The first call must pass a non-null context, because the constructor calls
     * getSharedPreferences on it. Later calls ignore the argument and return the existing
     * instance.
     */
    public synchronized static LastV2BriskInfoRecorder getInstance(Context context){
        if(instance==null){
            instance = new LastV2BriskInfoRecorder(context);
        }
        return instance;
    }
    /**
     * Works only after getInstance(Context) has created the instance. Before that, it passes null
     * to the constructor, which then throws NullPointerException.
     */
    public synchronized static LastV2BriskInfoRecorder getInstance(){
        return getInstance(null);
    }

    private LastV2BriskInfoRecorder(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
    }


    public synchronized void saveStartTimeData(String pid,String sessionId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHAREDPREFERENCES_KEY_PID,pid);
        editor.putString(SHAREDPREFERENCES_KEY_SESSION_ID,sessionId);
        long t = System.currentTimeMillis();
        editor.putLong(SHAREDPREFERENCES_KEY_START_TIME,t);
        // The first submit time is set 30 seconds after the start: a start of 1000 ms gives a
        // submit time of 31000 ms.
        editor.putLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME,t+30000L);
        editor.commit();
    }

    public synchronized void saveData(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long t = System.currentTimeMillis();
        // Leaves pid, session id and start time untouched, so getData still returns null if
        // saveStartTimeData was never called.
        editor.putLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME,t);
        editor.commit();
    }

    /**
     * Returns null when any value is missing, with -1 serving as the missing marker for the two
     * times, or when the stored pid is not an integer. A stored time of -1 therefore also reads as
     * absent.
     */
    public synchronized LastBriskInfoBean getData(){
        String pidStr = sharedPreferences.getString(SHAREDPREFERENCES_KEY_PID, null);
        if(pidStr==null){
            return null;
        }
        String sessionId = sharedPreferences.getString(SHAREDPREFERENCES_KEY_SESSION_ID,null);
        if(sessionId ==null){
            LogUtil.d(TAG,"sessionId 不存在");
            return null;
        }
        long startTime = sharedPreferences.getLong(SHAREDPREFERENCES_KEY_START_TIME,-1);
        if(startTime==-1){
            LogUtil.e(TAG,"startTime 不存在");
            return null;
    }
        long submitTime = sharedPreferences.getLong(SHAREDPREFERENCES_KEY_SUBMIT_TIME,-1);
        if(submitTime==-1){
            LogUtil.e(TAG,"submitTime 不存在");
            return null;
    }
        LastBriskInfoBean bean = new LastBriskInfoBean();

        try{
            // pid is stored as a string and parsed back to an int here.
            bean.pid = Integer.valueOf(pidStr);
        }catch (Exception e){
            LogUtil.e(TAG,"pid 格式错误",e);
            return null;
        }
        bean.sessionId = sessionId;
        bean.submitTime = submitTime;
        bean.startTime = startTime;
        return bean;
    }


    /**
     * Removes every key in this preferences file, not only the four that this class writes.
     */
    public synchronized void clearData(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }


}
