/*
 * Builds an uppercase hex signature from a parameter map. Keys are sorted, the non-null values are
 * joined into a key=value string, that string is hashed with MD5, the AppKey is appended, and the
 * result is hashed again. sortParams and signParams share the same ordering step, which puts keys
 * into a LinkedHashMap in StringKeyComparator order.
 */
package com.privebex.android.payment.redeem;

import com.privebex.lib.utils.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public final class SignatureUtil
{
	private static HashMap<String, Object> sortParams(HashMap<String, Object> params)
	{
		HashMap sortedParams;
		// A single entry is used as-is, since one key needs no ordering. A null or empty map
		// becomes an empty map.
		if ((params != null) && (params.size() > 0))
			if (params.size() == 1)
			{
				sortedParams=params;
			}
			else
			{
				sortedParams = new LinkedHashMap();	
				ArrayList keys = new ArrayList(params.keySet());
				if (keys.size() > 1)
					Collections.sort(keys, new StringKeyComparator());
				Iterator iterator=keys.iterator();
				while (iterator.hasNext())
				{
					String key=(String)iterator.next();
					sortedParams.put(key, params.get(key));
				}
				
			}
		else
			sortedParams = new HashMap();    
		return sortedParams;
	}

	private static String signParams(HashMap<String, Object> params, String AppKey)
	{
		HashMap sortedParams;
		if ((params != null) && (params.size() > 0))
			if (params.size() == 1)
			{
				sortedParams=params;
			}
			else
			{
				sortedParams = new LinkedHashMap();
				ArrayList keys = new ArrayList(params.keySet());
				if (keys.size() > 1)
					Collections.sort(keys, new StringKeyComparator());
				Iterator iterator=keys.iterator();
				while (iterator.hasNext())
				{
					String key=(String)iterator.next();
					sortedParams.put(key, params.get(key));
				}
			}
		else
			sortedParams = new HashMap();


		Set keySet = ((HashMap<String, Object>) sortedParams).keySet();
		StringBuilder	 builder=new StringBuilder();


		// join non-null values as key=value pairs separated by '&'
		for (String  key: (Set<String>)keySet) {
			Object value = ((HashMap<String, Object>) sortedParams).get(key);
			String text;
			if (value != null)
				text = value.toString();
			else
				text = null;

			if ((text != null) && !"null".equals(text))
				builder.append(key).append("=").append(text).append("&");
		}
		// Removes the trailing '&'. An empty builder stays empty, so the base string is "".
		if (builder.length() > 0)
			builder.delete(builder.length() - 1,builder.length());
		String baseStr=builder.toString();
		LogUtil.i("reSign", "baseStr:"+baseStr);
		// The inner digest is lowercase hex. Only the final digest is uppercased.
		return md5(md5(baseStr) + AppKey ).toUpperCase();
	}

	private static String md5(String text) {
		String result = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes());
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// The 0xFF mask turns the signed byte into 0..255. A value below 16 gives one
				// digit and is padded, so 10 becomes "0a" and each byte adds exactly two
				// characters.
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1)
					hex = "0" + hex;
				buffer.append(hex);
			}

			result = buffer.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
}
