/*
 * Sends game analytics records to the server set in SDKConfig, and initApi must run before any
 * other call. initApi stores the context, game and channel, loads the config, and queues a device
 * record and a CDN check. It then sends a logout for any session the recorder still holds from an
 * earlier run, and starts a new session and TrackSessionStateThread. Each flow call adds the
 * common fields and the value object's fields to a map and hands it to send. send serializes the
 * map at once and uploads it later on one background thread, so records leave in the order they
 * were sent.
 */
package com.calbedex.v2;

import android.content.Context;

import com.calbedex.v2.bean.BaseBean;
import com.calbedex.v2.bean.DeviceBean;
import com.calbedex.v2.bean.LastV2BriskInfoRecorder;
import com.calbedex.v2.bean.UserBean;
import com.calbedex.v2.bean.UserLoginBean;
import com.calbedex.v2.bean.UserLoginOutBean;
import com.calbedex.v2.config.RequestConfig;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The analytics SDK: each flow sends one record (the common fields of the bean maps and the
 * values given) to SDKConfig.DGC_SERVER_URL in the background; sessions start at initApi and
 * end when the game leaves the front (TrackSessionStateThread).
 */
public class CalbeDexV2API {
    private static final String TAG = "CalbeDexV2API";
    /**
     * A single thread runs the CDN switch and every upload, one at a time and in submit order. A
     * slow upload therefore delays all later records, and onSessionEndEvent_Block also waits for
     * whatever was queued before its logout.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * All of these fields are set only by initApi and startSession. Before initApi, context is
     * null, so deviceId throws on context.getContentResolver() and every record builder fails.
     */
    private static Context context;
    private static String gameId;
    private static String channelId;
    /**
     * Replaced by startSession. common reads it for every record, and onSessionEndEvent_Block
     * reads it with sessionStartTime to report OnlineTime.
     */
    private static String sessionId;
    private static long sessionStartTime;

    public static void initApi(Context ctx, String pGameId, String pChannelId) {
        context = ctx.getApplicationContext();
        gameId = pGameId;
        channelId = pChannelId;
        SDKConfig.init(context);
        // send reads DGC_SERVER_URL at the moment it is called, so this device record goes to the
        // address SDKConfig.init just set, whatever the CDN check decides later.
        send(new DeviceBean(context).getMap("device", gameId, gameId, channelId, deviceId()));
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // The cached choice is tried first, and the network check runs only when the cache
                // returns false. Because this runs on the sender thread, it starts after the
                // device record's upload has finished.
                if (!RequestConfig.switchCDNByCache(context)) RequestConfig.switchCDNByNetwork(context);
            }
        });
        LastV2BriskInfoRecorder recorder = LastV2BriskInfoRecorder.getInstance(context);
        LastV2BriskInfoRecorder.LastBriskInfoBean last = recorder.getData();
        // Stored data here means the last run's session was never cleared by
        // onSessionEndEvent_Block, so that session is closed now using its own saved times.
        if (last != null) {
            LinkedHashMap<String, Object> end = new LinkedHashMap<String, Object>();
            end.put("SessionId", last.sessionId);
            // OnlineTime is whole seconds, truncated. For example, a submitTime of 125000 and a
            // startTime of 5000 give 120, and 1999 ms gives 1.
            end.put("OnlineTime", (last.submitTime - last.startTime) / 1000);
            send(new UserLoginOutBean(context).getMap("logout", "", gameId, gameId, "", channelId, deviceId(), "", end));
            // Cleared so the same old session is not reported again at the next start.
            recorder.clearData();
        }
        // Called after the old logout is queued, so the server receives the old session's logout
        // before the new login.
        startSession();
        new TrackSessionStateThread(context).start();
    }

    private static String deviceId() {
        return ContextUtil.getAndroidId(context);
    }

    private static void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();
        // The recorder stores the process id as text together with the new session id.
        // setSessionStartTime later checks this stored data to decide whether a new session is
        // needed.
        LastV2BriskInfoRecorder.getInstance(context).saveStartTimeData(String.valueOf(android.os.Process.myPid()), sessionId);
        LinkedHashMap<String, Object> start = new LinkedHashMap<String, Object>();
        start.put("SessionId", sessionId);
        send(new UserLoginBean(context).getMap("login", "", gameId, gameId, "", channelId, deviceId(), "", start));
    }

    /** The common fields of a record of that method. */
    private static LinkedHashMap<String, Object> common(String method) {
        // Unlike the device and login maps, this BaseBean map also gets SessionId. All flow and
        // MutableFlow records are built from it.
        LinkedHashMap<String, Object> map = new BaseBean(context).getMap(method, "", gameId, gameId, "", channelId, deviceId(), "");
        map.put("SessionId", sessionId);
        return map;
    }

    private static void flow(String method, Object vo) {
        LinkedHashMap<String, Object> map = common(method);
        // Gson reads the value object's fields, private ones included, under their exact field
        // names. Each value becomes a string, so an int iMoney of 30 is sent as "30". A null vo
        // becomes JsonNull, and getAsJsonObject then throws.
        for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(vo).getAsJsonObject().entrySet()) {
            // A vo field with the same name as a common field overwrites it, because the vo fields
            // are put after the common ones.
            map.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        send(map);
    }

    /**
     * The body is serialized on the caller's thread, so later changes to the map don't reach the
     * upload. The Future is returned so that onSessionEndEvent_Block can wait for its record.
     */
    private static Future<?> send(final Map<String, Object> record) {
        final String url = SDKConfig.DGC_SERVER_URL;
        final String body = new Gson().toJson(record);
        return sender.submit(new Runnable() {
            @Override
            public void run() {
                int state = HttpClientRequest._requestCDNData(url, "POST", body).responseState;
                // Any state other than 200, including -1 for no answer, is only logged. Nothing
                // retries the upload, so that record is dropped.
                if (state != HttpClientRequest.ResponseWrapper.OK) LogUtil.e(TAG, "record not sent: " + state);
            }
        });
    }

    public static void MoneyFlow(MoneyVo vo) {
        flow("MoneyFlow", vo);
    }

    public static void ItemFlow(ItemVo vo) {
        flow("ItemFlow", vo);
    }

    public static void ItemMoneyFlow(ItemMoneyVo vo) {
        flow("ItemMoneyFlow", vo);
    }

    public static void PlayerExpFlow(PlayerExpVo vo) {
        flow("PlayerExpFlow", vo);
    }

    public static void SnsFlow(SnsVo vo) {
        flow("SnsFlow", vo);
    }

    public static void RoundFlow(RoundVo vo) {
        flow("RoundFlow", vo);
    }

    public static void RoleFlow(RoleVo vo) {
        flow("RoleFlow", vo);
    }

    public static void CustomEventFlow(CustomEventVo vo) {
        flow("CustomEventFlow", vo);
    }

    /** The caller's values, in their order, after the common fields. */
    public static void MutableFlow(LinkedHashMap<String, Object> values) {
        LinkedHashMap<String, Object> map = common("MutableFlow");
        // A caller key that matches a common field replaces it. For example, a "SessionId" entry
        // in values overrides the current session's id.
        map.putAll(values);
        send(map);
    }

    public static void PlayerRegister(RequestVo vo) {
        // Built from UserBean rather than common, so this record carries no SessionId.
        LinkedHashMap<String, Object> map = new UserBean(context).getMap("PlayerRegister", "", gameId, gameId, "", channelId, deviceId(), "");
        JsonObject fields = new Gson().toJsonTree(vo).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
        send(map);
    }

    /** Sends the end of the session and waits until it is sent. */
    public static void onSessionEndEvent_Block() {
        LinkedHashMap<String, Object> end = new LinkedHashMap<String, Object>();
        end.put("SessionId", sessionId);
        // Measured from the sessionStartTime that the latest startSession set, in whole seconds.
        end.put("OnlineTime", (System.currentTimeMillis() - sessionStartTime) / 1000);
        try {
            // get() blocks the caller until this upload, and every record queued before it, has
            // run. An interrupt or a task failure is only logged.
            send(new UserLoginOutBean(context).getMap("logout", "", gameId, gameId, "", channelId, deviceId(), "", end)).get();
        } catch (Exception e) {
            LogUtil.e(TAG, "session end not sent", e);
        }
        // Cleared even if the upload failed, so the next initApi does not send this session's
        // logout again.
        LastV2BriskInfoRecorder.getInstance(context).clearData();
    }

    /** The game is in front again: a new session starts now. */
    public static void setSessionStartTime() {
        // No stored data means the last session was ended and cleared, so a new session id and
        // login record are made. Otherwise the recorder's saveData runs, and the current session
        // goes on.
        if (LastV2BriskInfoRecorder.getInstance(context).getData() == null) startSession();
        else LastV2BriskInfoRecorder.getInstance(context).saveData();
    }
}
