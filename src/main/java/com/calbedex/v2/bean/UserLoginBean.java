/*
 * Builds the same construction-time device snapshot as the other user beans, then offers two ways
 * to turn it into a request map on top of BaseBean.getMap. The 8-argument override adds fixed
 * "Level" and "PlayerFriendsNum" entries and the display and hardware fields, but not imei, imsi,
 * macaddress or androidsystemid. The 9-argument overload merges a caller-supplied map first and
 * then adds every device field, identifiers included. Unlike the other beans, the constructor also
 * derives a GLVersion label for GL ES versions other than 1.1 and 2.0.
 */
package com.calbedex.v2.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.calbedex.v2.utils.ContextUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

public class UserLoginBean extends BaseBean {
	public String SystemSoftware;
	public String SystemHardware;
	public String TelecomOper;
	public String Network;
	public String ScreenWidth;
	public String ScreenHight;
	public String Density;
	public String CpuHardware;
	public String Memory;
	public String GLRender;
	public String GLVersion;
	public String imei;	
	public String imsi;	
	public String macaddress;	
	public String androidsystemid;
	
	/**
	 * Probes run in a fixed order on the calling thread, two of them reading /proc files. Each
	 * field is set once here and never refreshed.
	 */
	public UserLoginBean(Context pContext){
		super(pContext);
		
		SystemSoftware = ContextUtil.getOsVersion();
		SystemHardware = Build.MODEL;
		TelecomOper = ContextUtil.getSimCardTypeDesc(pContext);
		imei = ContextUtil.getIMEI(pContext);
		imsi = ContextUtil.getIMSI(pContext);
		macaddress = ContextUtil.getLocalMacAddress(pContext);
		androidsystemid = ContextUtil.getAndroidId(pContext);
		Network = String.valueOf(ContextUtil.isConnected(pContext).value());
		
		WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Raw pixel size of the default display as decimal strings.
		ScreenWidth = String.valueOf(display.getWidth());
		ScreenHight = String.valueOf(display.getHeight());
		
		DisplayMetrics metric = new DisplayMetrics();
		// Density is the DisplayMetrics scale factor, such as 3.0, kept as a string.
		wm.getDefaultDisplay().getMetrics(metric);
		
		Density = String.valueOf(metric.density);
		CpuHardware = String.valueOf(getCpuInfo());
		Memory = getTotalMemory(pContext);
		// GLRender is always an empty string; nothing probes the renderer.
		GLRender = "";

		ActivityManager am = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its high 16 bits and the minor version in its
		// low 16, so 0x10001 is 1.1, 0x20000 is 2.0 and 0x30001 is 3.1. 0 (unknown) leaves
		// GLVersion null.
		if (info.reqGlEsVersion == 0x10001){
			GLVersion ="opgl1.1";
		}else if (info.reqGlEsVersion == 0x20000){
			GLVersion ="opgl2.0";
		}else if (info.reqGlEsVersion != 0){
			// 0x30002 gives 196610 >> 16 = 3 and 196610 & 0xffff = 2, so the label is "opgl3.2".
			GLVersion ="opgl" + (info.reqGlEsVersion >> 16) + "." + (info.reqGlEsVersion & 0xffff);
		}
	}
	
	/**
	 * Reads the first line of /proc/meminfo and formats its kB count as a readable byte size.
	 * Returns the formatted size of 0 bytes if an IOException occurs.
	 */
	private String getTotalMemory(Context pContext) {
		  String path = "/proc/meminfo";// system memory info file
		  String line;
		  String[] fields;
		  long initial_memory = 0;
		  try {
		    FileReader fileReader = new FileReader(path);
		    BufferedReader reader = new BufferedReader(
		      fileReader, 8192);
		    line = reader.readLine();// first line of meminfo: total memory

		    // "MemTotal:  3882380 kB" yields fields[1] = "3882380". Multiplying by 1024L keeps the
		    // byte count (3975557120) in long range.
		    fields = line.split("\\s+");

		    // total memory is given in kB
		    initial_memory = Integer.parseInt(fields[1]) * 1024L;
		    reader.close();
		  } catch (IOException e) {

		  }
		  return Formatter.formatFileSize(pContext, initial_memory);// bytes to a readable size
		}

	
	/**
	 * Returns field index 2 of the second /proc/cpuinfo line, or "" on an IOException. The
	 * processor-name text built from the first line is not part of the result.
	 */
	public String getCpuInfo() {
	   String path = "/proc/cpuinfo";
	   String line = "";
	   String[] cpuInfo = new String[] { "", "" };
	   String[] fields;
	 
	   try {
		    FileReader fileReader = new FileReader(path);
		    BufferedReader reader = new BufferedReader(fileReader, 8192);
		    line = reader.readLine();
		   
		    // first line: processor name

		    fields = line.split("\\s+");
		    
		    for (int i = 2; i < fields.length; i++) {
		    	cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
		    	
			}
		    line = reader.readLine();

		    // second line: value taken from its third field
		    fields = line.split("\\s+");
		   
		    // For "BogoMIPS : 38.40" the split gives ["BogoMIPS", ":", "38.40"], and fields[2] is
		    // "38.40".
		    cpuInfo[1] += fields[2];
		    reader.close();
	   } catch (IOException e) {
	   }
	 
	   return cpuInfo[1];
	}
	
	@Override
	public  LinkedHashMap<String, Object> getMap(String pMethod, String GameSvrId
			, String pGameId, String pGameAppkey, String pUsersid, String pChannelId, String pDeviceId,
			String pZoneId){		
		// The "Level" and "PlayerFriendsNum" values are the literal strings of the key names, not
		// data read from anywhere.
		LinkedHashMap<String, Object> dataMap = super.getMap(pMethod, GameSvrId, pGameId, pGameAppkey, pUsersid, pChannelId, pDeviceId, pZoneId);
		dataMap.put("Level", "Level");
		dataMap.put("PlayerFriendsNum", "PlayerFriendsNum");
		dataMap.put("SystemSoftware", SystemSoftware);
		dataMap.put("SystemHardware", SystemHardware);
		dataMap.put("TelecomOper", TelecomOper);
		dataMap.put("Network", Network);
		dataMap.put("ScreenWidth", ScreenWidth);
		dataMap.put("ScreenHight", ScreenHight);
		dataMap.put("Density", Density);
		dataMap.put("CpuHardware", CpuHardware);
		dataMap.put("Memory", Memory);
		dataMap.put("GLRender", GLRender);
		dataMap.put("GLVersion", GLVersion);
		return dataMap;
	}
	
	/**
	 * Order matters: base entries go in first, then dataMapT may replace any of them, and finally
	 * the device fields replace any same-named keys from dataMapT. A caller cannot override a
	 * device value through dataMapT.
	 */
	public  LinkedHashMap<String, Object> getMap(String pMethod, String GameSvrId
			, String pGameId, String pGameAppkey, String pUsersid, String pChannelId, String pDeviceId,
			String pZoneId, LinkedHashMap<String, Object> dataMapT){		
		LinkedHashMap<String, Object> dataMap = super.getMap(pMethod, GameSvrId, pGameId, pGameAppkey, pUsersid, pChannelId, pDeviceId, pZoneId);
		dataMap.putAll(dataMapT);
		dataMap.put("SystemSoftware", SystemSoftware);
		dataMap.put("SystemHardware", SystemHardware);
		dataMap.put("TelecomOper", TelecomOper);
		dataMap.put("Network", Network);
		dataMap.put("ScreenWidth", ScreenWidth);
		dataMap.put("ScreenHight", ScreenHight);
		dataMap.put("Density", Density);
		dataMap.put("CpuHardware", CpuHardware);
		dataMap.put("Memory", Memory);
		dataMap.put("GLRender", GLRender);
		dataMap.put("GLVersion", GLVersion);
		dataMap.put("imei", imei);
		dataMap.put("imsi", imsi);
		dataMap.put("macaddress", macaddress);
		dataMap.put("androidsystemid", androidsystemid);
		return dataMap;
	}
}
