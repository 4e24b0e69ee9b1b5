/*
 * Builds the shorter ordered field map that has no server, user or zone ids. It holds method,
 * timestamp, game id, app key, platform 1, client version, channel and device id, in that order.
 * getCommond reads the device id from the DeviceId field, while getMap takes it from its
 * parameter. DeviceBean overrides getMap and appends its own keys after these.
 */
package com.calbedex.v2.bean;

import android.content.Context;

import com.calbedex.v2.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefBean {


    public String vGameAppkey;  //GameAKey
    public String ChannelID;
    public String ClientVersion;
    public String PlatID;
    public String DeviceId;
    public String dtEventTime;

    public DefBean(Context context){
        this.ClientVersion = ContextUtil.getAppVersion(context);
    }
    /**
     * dtEventTime in the map is the time of this call, not the value of the dtEventTime field.
     */
    public Map<String, Object> getCommond(String method, String vGameId, String vGameAppkey, String ChannelID) {
        Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
        dataMap.put("method", method);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataMap.put("dtEventTime", df.format(new Date()));
        dataMap.put("vGameId", vGameId);
        dataMap.put("vGameAppkey", vGameAppkey);
        dataMap.put("PlatID", 1);
        dataMap.put("ClientVersion", ClientVersion);
        dataMap.put("ChannelID", ChannelID);
        dataMap.put("DeviceId", DeviceId);
        return dataMap;
    }

    /**
     * The DeviceId parameter shadows the field, so here the field is not used.
     */
    public LinkedHashMap<String, Object> getMap(String method, String vGameId, String vGameAppkey, String ChannelID, String DeviceId) {
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
        dataMap.put("method", method);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataMap.put("dtEventTime", df.format(new Date()));
        dataMap.put("vGameId", vGameId);
        dataMap.put("vGameAppkey", vGameAppkey);
        dataMap.put("PlatID", 1);
        dataMap.put("ClientVersion", ClientVersion);
        dataMap.put("ChannelID", ChannelID);
        dataMap.put("DeviceId", DeviceId);
        return dataMap;
    }


}
