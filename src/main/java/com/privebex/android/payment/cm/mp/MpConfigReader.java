/*
 * Reads JSON configuration from app assets: an RSA settings file loaded once in the constructor,
 * and cm_mp.txt, which loadCmConfig decrypts chunk by chunk with the "publicKey" RSA value and
 * merges into cmConfig. readAsset caches each asset's text, so repeated loads parse again but do
 * not reopen files. getCmValue loads cm_mp.txt lazily on first use, while getSmsCodeMap parses the
 * string that loadCmConfig returns. The constructor loads the RSA settings before anything can
 * decrypt cm_mp.txt.
 */
package com.privebex.android.payment.cm.mp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.util.codec.decoder.ChunkDecoder;
import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.utils.CryptoUtil;
import com.privebex.lib.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MpConfigReader {
	private Context context = null;
	  /**
	   * Top-level entries of cm_mp.txt, all values kept as strings; filled by loadCmConfig and
	   * read by getCmValue.
	   */
	  private HashMap<String, String> cmConfig = new HashMap();
	  /**
	   * Asset text by asset name; a failed read is stored as "" so that asset is never retried.
	   */
	  private ConcurrentHashMap<String, String> assetCache = new ConcurrentHashMap();
	  private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> nestedCache = new ConcurrentHashMap();
	  private HashMap<String, String> rsaConfig = new HashMap();
	  private String logTag = "CMSmsPlugin";

	  public MpConfigReader(Context context) {
	    this.context = context;
	    loadRsaConfig();
	  }

	  /**
	   * Builds a map from each "array" element's numeric "key" to its "smscode" string, parsing
	   * the text that loadCmConfig returns. A JSONException stops the loop and returns the entries
	   * added so far, which is none when that text is "".
	   */
	  public final HashMap<Double, String> getSmsCodeMap()
	  {
	    HashMap map = new HashMap();
	    try {
	      JSONArray arrays = new JSONObject(loadCmConfig()).optJSONArray("array");

	      for (int i = 0; i < arrays.length(); i++) {
	        JSONObject obj = arrays.getJSONObject(i);
	        map.put(obj.optDouble("key"), obj.optString("smscode"));
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return map;
	  }

	  // Each array entry is decoded and decrypted; the joined text is URL-encoded JSON.
	  // If that fails, the file is read as plain JSON instead.
	  private String loadCmConfig()
	  {
	    String json = readAsset("privebex/cm/mp/cm_mp.txt");

	    // An empty or unreadable asset ends here without touching cmConfig.
	    if (json.equals("")) {
	      return json;
	    }
	    try
	    {
	      JSONArray jsonarray = new JSONArray(json);
	      HashMap map = this.cmConfig;
	      JSONObject smscodeMapJson = null;

	      // getRsaValue turns a missing key into "", so decryption then runs with an empty key.
	      String privatek = getRsaValue("publicKey");
	      if (privatek == null) {
	        privatek = "";
	      }
	      StringBuffer sb = new StringBuffer();
	      String str = null;
	      int sz = jsonarray.length();
	      ChunkDecoder d = new ChunkDecoder();
	      for (int i = 0; i < sz; i++) {
	        str = jsonarray.getString(i);
	        byte[] dc = d.decode(str);
	        byte[] deAllPartBuffer = CryptoUtil.decrypt(dc, privatek);
	        String tmp = new String(deAllPartBuffer);
	        sb.append(tmp);
	      }
	      String enc = "utf-8";

	      // Chunks are joined before URL-decoding, so an escape split across two chunks still
	      // decodes.
	      String oriJson = URLDecoder.decode(sb.toString(), enc);

	      if (SdkConfig.DEBUG) {
	        Log.i("RSA", "cm_mp.txt=" + oriJson);
	      }
	      smscodeMapJson = new JSONObject(oriJson);
	      Iterator iter = smscodeMapJson.keys();
	      while (iter.hasNext()) {
	        String key = iter.next().toString();
	        map.put(key, 
	          smscodeMapJson.getString(key));
	      }
	      LogUtil.i(this.logTag, map.toString());
	      // Returns the map's toString form, not the decoded JSON text.
	      return map.toString();
	    }
	    catch (Exception ext) {
	      ext.printStackTrace();
	      try {
	        // Fallback: the asset text itself as a JSON object; if that also fails, the
	        // RuntimeException reaches the caller.
	        JSONObject smscodeMapJson = null;
	        smscodeMapJson = new JSONObject(json);
	        Iterator iter = smscodeMapJson.keys();
	        while (iter.hasNext()) {
	          String key = iter.next().toString();
	          this.cmConfig.put(key, 
	            smscodeMapJson.getString(key));
	        }
	      } catch (JSONException e) {
	        e.printStackTrace();
	        throw new RuntimeException(
	          "invalid 'skynet/cm/mp/cm_mp.txt', see error logs above");
	      }
	    }
	    return this.cmConfig.toString();
	  }

	  /** A top-level value of cm_mp.txt as text, or null when it has none. */
	  final String getCmValue(String key) {
	    // An empty map triggers a load on each call, so a cm_mp.txt with no entries is decrypted
	    // and parsed again every time.
	    if (this.cmConfig.isEmpty()) {
	      loadCmConfig();
	    }
	    return (String)this.cmConfig.get(key);
	  }

	  /**
	   * Synchronized, so two threads asking for the same uncached name cannot both read and store
	   * it.
	   */
	  private synchronized String readAsset(String name)
	  {
	    if (TextUtils.isEmpty(name)) {
	      return "";
	    }
	    String ret = (String)this.assetCache.get(name);
	    if (ret == null)
	    {
	      ByteArrayOutputStream output = null;
	      InputStream open = null;
	      try
	      {
	        open = this.context.getAssets().open(name);
	        byte[] buffer = new byte[1024];
	        // Reads in 1024-byte blocks until read returns 0 or -1; the bytes become text with the
	        // platform default charset.
	        int cnt = open.read(buffer);
	        output = new ByteArrayOutputStream(1024);
	        while (cnt > 0) {
	          output.write(buffer, 0, cnt);
	          cnt = open.read(buffer);
	        }
	        ret = output.toString();
	        this.assetCache.put(name, ret);
	      } catch (IOException e) {
	        this.assetCache.put(name, "");
	        if (open != null) {
	          try {
	            open.close();
	          }
	          catch (IOException ignored)
	          {
	          }
	        }
	        if (output != null) {
	          try {
	            output.close();
	          }
	          catch (IOException ignored)
	          {
	          }
	        }
	        return "";
	      }
	      finally {
	        try {
	          if (open != null) {
	            open.close();
	          }
	          if (output != null) {
	            output.close();
	          }
	        }
	        catch (IOException ignored) {
	        }
	      }
	    }
	    return ret;
	  }

	  private void loadRsaConfig() {
	    String json = readAsset("privebex/RSA_config.txt");
	    if (json.equals("")) {
	      return;
	    }
	    try
	    {
	      JSONObject smscodeMapJson = null;
	      smscodeMapJson = new JSONObject(json);
	      Iterator iter = smscodeMapJson.keys();
	      while (iter.hasNext()) {
	        String key = iter.next().toString();
	        // Every value is read as a string; a JSONException leaves the entries read before it
	        // in rsaConfig.
	        this.rsaConfig.put(key, 
	          smscodeMapJson.getString(key));
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	  }

	  private String getRsaValue(String key)
	  {
	    String value = (String)this.rsaConfig.get(key);
	    // Missing keys give "" rather than null.
	    return value == null ? "" : value;
	  }
	}
