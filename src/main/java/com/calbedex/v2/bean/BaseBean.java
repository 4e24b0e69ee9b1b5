/*
 * Builds ordered maps of common event fields, using LinkedHashMap insertion order and stamping
 * each map with the current local time. getCommond takes the device id from the DeviceId field,
 * while getMap takes it as a parameter; apart from that, both write the same keys in the same
 * order. ClientVersion is filled once in the constructor from the app version.
 */
package com.calbedex.v2.bean;

import android.content.Context;

import com.calbedex.v2.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseBean {

	/**
	 * The map builders read only ClientVersion and, in getCommond, DeviceId. The other values come
	 * from same-named parameters that shadow these fields.
	 */
	public String vGameAppkey;  //GameAKey
	public String vUsersid;
	public String ChannelID;
	public String GameSvrId;
	public String ZoneId;
	public String ClientVersion;
	public String PlatID;
	public String DeviceId;
    public String dtEventTime;

    public BaseBean(Context context){
        this.ClientVersion =  ContextUtil.getAppVersion(context);
    }

	public 	Map<String, Object> getCommond(String method, String GameSvrId, String vGameId,
			String vGameAppkey, String vUsersid, String ChannelID, String ZoneId) {
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		dataMap.put("method", method);
		dataMap.put("GameSvrId", GameSvrId);
        // A new SimpleDateFormat is created on each call, because instances are not thread-safe.
        // The output is second precision in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataMap.put("dtEventTime",df.format( new Date()));
		dataMap.put("vGameId", vGameId);
		dataMap.put("vGameAppkey", vGameAppkey);
		// PlatID is always written as the Integer 1, not taken from the PlatID field.
		dataMap.put("PlatID", 1);
		dataMap.put("vUsersid", vUsersid);
		dataMap.put("ClientVersion", ClientVersion);
		dataMap.put("ChannelID", ChannelID);
		dataMap.put("DeviceId", DeviceId);
		dataMap.put("ZoneId", ZoneId);
		return dataMap;
	}
	public   LinkedHashMap<String, Object> getMap(String method, String GameSvrId, String vGameId,
			String vGameAppkey, String vUsersid, String ChannelID, String deviceId, String ZoneId) {
		LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
		dataMap.put("method", method);
		dataMap.put("GameSvrId", GameSvrId);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataMap.put("dtEventTime",df.format(new Date()));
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
