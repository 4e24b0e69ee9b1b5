/*
 * Builds the same construction-time device snapshot as the other user beans and merges it into a
 * request map. The only map builder here takes an extra caller map. It layers that map over
 * BaseBean.getMap and then writes every device and identifier field on top. This class does not
 * override the 8-argument getMap, so calls with eight arguments resolve to BaseBean's version and
 * add none of these fields.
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

public class UserLoginOutBean extends BaseBean {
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
	 * All probes run once, in this order, on the calling thread. The /proc reads make construction
	 * do file I/O.
	 */
	public UserLoginOutBean(Context pContext){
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
		
		
		// Default display size in raw pixels, as strings.
		ScreenWidth = String.valueOf(display.getWidth());
		ScreenHight = String.valueOf(display.getHeight());
		
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		
		// Density is the display scale factor, such as 2.0, not dpi.
		Density = String.valueOf(metric.density);
		CpuHardware = String.valueOf(getCpuInfo());
		Memory = getTotalMemory(pContext);
		// GLRender is never probed and is always an empty string.
		GLRender = "";

		ActivityManager am = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// Only 1.1 (0x10001) and 2.0 (0x20000) are labelled; any other GLES version leaves
		// GLVersion null, which getMap then stores as a null value.
		if (info.reqGlEsVersion == 0x10001){
			GLVersion ="opgl1.1";
		}else if (info.reqGlEsVersion == 0x20000){
			GLVersion ="opgl2.0";
		}
	}
	
	/**
	 * Parses the kB figure on the first /proc/meminfo line and returns it as a readable size. On
	 * an IOException it returns the formatted size of 0 bytes.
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

		    // For "MemTotal:  3882380 kB", fields[1] is "3882380". The 1024L factor gives
		    // 3975557120 bytes as a long rather than an overflowing int.
		    fields = line.split("\\s+");

		    // total memory is given in kB
		    initial_memory = Integer.parseInt(fields[1]) * 1024L;
		    reader.close();
		  } catch (IOException e) {

		  }
		  return Formatter.formatFileSize(pContext, initial_memory);// bytes to a readable size
		}

	
	/**
	 * Returns the third field of the second /proc/cpuinfo line, or "" when an IOException stops
	 * the read.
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
		   
		    // "BogoMIPS : 38.40" splits so that fields[2] is "38.40".
		    cpuInfo[1] += fields[2];
		    reader.close();
	   } catch (IOException e) {
	   }
	 
	   return cpuInfo[1];
	}
	
	public  LinkedHashMap<String, Object> getMap(String pMethod, String GameSvrId
			, String pGameId, String pGameAppkey, String pUsersid, String pChannelId, String pDeviceId,
			String pZoneId, LinkedHashMap<String, Object> dataMapT){		
		// Later puts win: dataMapT overrides base entries, then device fields override any
		// matching keys in dataMapT. Replaced keys keep their first insertion position in the
		// LinkedHashMap.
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
