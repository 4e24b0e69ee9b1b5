package com.dallanex.huafubao.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs  {

	// 偏好设置
	public static SharedPreferences preferences;

	public static void init(Context context) {
		if (null == preferences)
			preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
	}
}
