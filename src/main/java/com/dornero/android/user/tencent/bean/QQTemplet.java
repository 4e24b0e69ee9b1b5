/*
 * Model for a list of QQ share templates, each holding text, image URL, tag, title and link; the
 * holder and each entry serialize themselves to JSON through JsonConverter in toString.
 */
package com.dornero.android.user.tencent.bean;

import com.s1.json.core.JsonConverter;
import com.s1.lib.internal.BaseModel;

import java.util.List;

public class QQTemplet extends BaseModel {

	public List<Templet> result;

	@Override
	public String toString() {
		JsonConverter gson = new JsonConverter();
		return gson.toJson(this);
	}

	public static class Templet extends BaseModel {
		public String text;
		public String img_url;
		public String unique_tag;
		public String title;
		public String link;

		@Override
		public String toString() {
			JsonConverter gson = new JsonConverter();
			return gson.toJson(this);
		}
	}

}
