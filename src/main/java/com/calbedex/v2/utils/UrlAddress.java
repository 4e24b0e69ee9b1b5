/*
 * Parses an address record of the form {"result":{"action_sat":...,"exp":...}} into a URL and a
 * lifetime in seconds, returning null for any record it cannot use.
 */
package com.calbedex.v2.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

import org.json.JSONObject;

/**
 * 远程URL地址
 *
 */
public class UrlAddress {
	
	public String action_sat;
	public int exp;
	
	public static UrlAddress parseJson(String jsonStr){
		UrlAddress ua=null;
		try {
			JSONObject jb=new JSONObject(jsonStr);
			JSONObject jres = jb.getJSONObject("result");
			ua=new UrlAddress();
			ua.action_sat = jres.getString("action_sat");
			ua.exp=jres.getInt("exp");
			// Kept only if the URL is non-empty, starts with http (which also covers https) and
			// exp is positive; exp 0 yields null.
			if(!TextUtils.isEmpty(ua.action_sat) && ua.exp>0){
               if(!ua.action_sat.startsWith("http")){
            	   Log.d("", "invalid address");
            	   ua = null;
               }
			} else {
				ua = null;
			}
		}catch (Exception e) {
			if(SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
			ua=null;
		}

		return ua;
	}
	
	
}
