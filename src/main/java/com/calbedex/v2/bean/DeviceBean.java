/*
 * Collects device and network details once at construction and appends them to DefBean's base map.
 * The constructor gathers the SIM operator, connection state, device identifiers, screen size and
 * density, a CPU string from /proc/cpuinfo, total memory from /proc/meminfo, and the OpenGL ES
 * version. getMap then adds these after the base keys in a fixed order. Reads of the proc files
 * swallow IOException and fall back to empty or zero values.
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

public class DeviceBean extends DefBean {

    public static final String TAG = "UserBean";
    public String TelecomOper;
    public String Network;
    public String CpuHardware;
    public String Memory;
    public String GLRender;
    public String GLVersion;
    /**
     * These field initializers run after super(appContext) and before the constructor body.
     */
    public String SystemSoftware = ContextUtil.getOsVersion();
    public String SystemHardware = Build.MODEL;
    public String ScreenWidth;
    public String ScreenHight;
    public String Density;
    public  String imei;
    public  String imsi;
    public  String macaddress;
    public String androidsystemid;

    public DeviceBean(Context appContext) {
        super(appContext);
        TelecomOper = ContextUtil.getSimCardTypeDesc(appContext);
        // Network holds the numeric value() of the connection state, converted to a string.
        Network = String.valueOf(ContextUtil.isConnected(appContext).value());

        imei = ContextUtil.getIMEI(appContext);
        imsi = ContextUtil.getIMSI(appContext);
        macaddress = ContextUtil.getLocalMacAddress(appContext);
        androidsystemid = ContextUtil.getAndroidId(appContext);

        WindowManager wm = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Pixel size of the default display, stored as strings.
        ScreenWidth = String.valueOf(display.getWidth());
        ScreenHight = String.valueOf(display.getHeight());

        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // density is a scale factor, for example 2.0 on a 320 dpi screen, and is stored in its
        // String form.
        Density = String.valueOf(metric.density);

        CpuHardware = String.valueOf(getCpuInfo());
        Memory = getTotalMemory(appContext);
        // GLRender is always an empty string; only GLVersion is detected.
        GLRender = "";

        ActivityManager am = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion puts the major version in the high 16 bits and the minor in the low 16:
        // 0x00010001 is 1.1, 0x00020000 is 2.0 and 0x00030001 is 3.1. 0 (unknown) leaves it null.
        if (info.reqGlEsVersion == 0x00010001) {
            GLVersion = "opgl1.1";
        } else if (info.reqGlEsVersion == 0x00020000) {
            GLVersion = "opgl2.0";
        } else if (info.reqGlEsVersion != 0) {
            // Any other non-zero version is decoded from its two 16-bit halves, so 0x00030002
            // becomes "opgl3.2".
            GLVersion = "opgl" + (info.reqGlEsVersion >> 16) + "." + (info.reqGlEsVersion & 0xffff);
        }

    }

    /**
     * Reads only the first line of /proc/meminfo, expected as a label, a kB count and a unit. The
     * kB count is multiplied by 1024 to get bytes: 3906000 kB gives 3999744000 bytes, which
     * formatFileSize turns into a readable size. On IOException the result is the formatted size
     * of 0. Exceptions that are not IOException, such as a non-numeric field, are not caught.
     */
    private String getTotalMemory(Context appContext) {
        String path = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            fields = line.split("\\s+");
            // Multiplying by 1024L widens the product to long, so large kB counts cannot overflow
            // int.
            initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();
        } catch (IOException e) {
        }
        return Formatter.formatFileSize(appContext, initial_memory);// Byte转换为KB或者MB，内存大小规范化
    }
    /**
     * Reads the first two lines of /proc/cpuinfo and returns the third whitespace-separated token
     * of the second line. For example, "BogoMIPS : 38.40" splits into BogoMIPS, ":" and 38.40, so
     * the result is 38.40. On IOException the result is an empty string.
     */
    public String getCpuInfo() {
        String path = "/proc/cpuinfo";// 系统信息 cpu 信息文件
        String line;
        String[] cpuInfo = {"", ""};
        String[] fields;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }

            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];
            reader.close();
        } catch (IOException e) {
        }
        return cpuInfo[1];
    }
    @Override
    public LinkedHashMap<String, Object> getMap(String method, String vGameId, String vGameAppkey, String ChannelID, String DeviceId) {
        LinkedHashMap<String, Object> dataMap = super.getMap(method, vGameId, vGameAppkey, ChannelID, DeviceId);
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
        dataMap.put("SdkVersion", "1.0.0");

        dataMap.put("imei", imei);
        dataMap.put("imsi", imsi);
        dataMap.put("macaddress",macaddress);
        dataMap.put("androidsystemid", androidsystemid);
        return dataMap;

    }

}
