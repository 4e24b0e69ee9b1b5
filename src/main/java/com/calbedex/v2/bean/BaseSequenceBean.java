/*
 * Builds the same ordered event maps as BaseBean, adding a Sequence entry right after dtEventTime.
 * getCommond always writes the string "1" as Sequence and reads the device id from the DeviceId
 * field. getMap takes both Sequence and the device id as parameters. ClientVersion comes from the
 * app version at construction, and PlatID is always written as the Integer 1 whatever the field
 * holds.
 */
package com.calbedex.v2.bean;

import android.content.Context;

import com.calbedex.v2.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseSequenceBean {

    public String vGameAppkey;
    public String vUsersid;
    public String ChannelID;
    public String GameSvrId;
    /**
     * Neither builder reads this field: getCommond writes a fixed "1", and getMap's Sequence
     * parameter shadows the field.
     */
    public String Sequence;
    public String ZoneId;
    public String ClientVersion;
    public String PlatID;
    public String DeviceId;
    public String dtEventTime;

    public BaseSequenceBean(Context context) {
        this.ClientVersion = ContextUtil.getAppVersion(context);
    }

    public Map<String, Object> getCommond(String method, String GameSvrId, String vGameId,
                                          String vGameAppkey, String vUsersid, String ChannelID, String ZoneId) {
        Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
        dataMap.put("method", method);
        dataMap.put("GameSvrId", GameSvrId);
        // Formatted on each call in the default time zone, using a fresh SimpleDateFormat so that
        // no non-thread-safe instance is shared.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataMap.put("dtEventTime", df.format(new Date()));
        // Fixed at "1" here, unlike in getMap, so every map from getCommond carries the same
        // sequence value.
        dataMap.put("Sequence", "1");
        dataMap.put("vGameId", vGameId);
        dataMap.put("vGameAppkey", vGameAppkey);
        dataMap.put("PlatID", 1);
        dataMap.put("vUsersid", vUsersid);
        dataMap.put("ClientVersion", ClientVersion);
        dataMap.put("ChannelID", ChannelID);
        dataMap.put("DeviceId", DeviceId);
        dataMap.put("ZoneId", ZoneId);
        return dataMap;
    }

    public LinkedHashMap<String, Object> getMap(String method, String GameSvrId, String Sequence, String vGameId,
                                                String vGameAppkey, String vUsersid, String ChannelID, String deviceId, String ZoneId) {
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
        dataMap.put("method", method);
        dataMap.put("GameSvrId", GameSvrId);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataMap.put("dtEventTime", df.format(new Date()));
        dataMap.put("Sequence", Sequence);
        dataMap.put("vGameId", vGameId);
        dataMap.put("vGameAppkey", vGameAppkey);
        dataMap.put("PlatID", 1);
        dataMap.put("vUsersid", vUsersid);
        dataMap.put("ClientVersion", ClientVersion);
        dataMap.put("ChannelID", ChannelID);
        dataMap.put("DeviceId", deviceId);
        dataMap.put("ZoneId", ZoneId);


        return dataMap;
    }
}
