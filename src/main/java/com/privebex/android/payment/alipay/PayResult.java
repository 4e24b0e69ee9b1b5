/*
 * Parses the SDK result string into resultStatus, memo and result by removing every brace and
 * slicing between fixed markers. PaymentHandler reads resultStatus and result directly from the
 * fields.
 */
package com.privebex.android.payment.alipay;

import android.text.TextUtils;

import com.privebex.lib.utils.LogUtil;

import org.json.JSONObject;

public final class PayResult {

	public static final String RESULT_TAG = "Result";

	String resultStatus = null;
	String memo = null;
	String result = null;

	public String rawResult;

	public PayResult(String rawResult) {

		// Null or empty input leaves every field null.
		if (TextUtils.isEmpty(rawResult))
			return;

		this.rawResult = rawResult;

		try {

			// Example: resultStatus={9000};memo={};result={abc} becomes
			// resultStatus=9000;memo=;result=abc, giving "9000", "" and "abc". Braces inside the
			// result value are removed too.
			String str = this.rawResult.replace("{","");
			str = str.replace("}", "");

			this.resultStatus = extractValue(str, "resultStatus=", ";memo");
			this.memo = extractValue(str, "memo=", ";result");
			// With no end marker, result runs to the end of the string.
			this.result = extractValue(str, "result=", null);

			LogUtil.d(RESULT_TAG, "===>resultStatus="+ this.resultStatus);
			LogUtil.d(RESULT_TAG, "===>memo="+ this.memo);
			LogUtil.d(RESULT_TAG, "===>result="+ this.result);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the memo part of the raw result.
	 */
	private String getMemo() {
		// Uses the same slicing as the constructor, so rawResult must be non-null.
		String str = this.rawResult.replace("{","");
		str = str.replace("}", "");
		return extractValue(str, "memo=", ";result");
	}

	private void parseResult() {
		try {
			String str = this.rawResult.replace("{","");
			str = str.replace("}", "");

			this.resultStatus = extractValue(str, "resultStatus=", ";memo");
			this.memo = extractValue(str, "memo=", ";result");
			this.result = extractValue(str, "result=", null);

			LogUtil.d(RESULT_TAG, "===>resultStatus="+ this.resultStatus);
			LogUtil.d(RESULT_TAG, "===>memo="+ this.memo);
			LogUtil.d(RESULT_TAG, "===>result="+ this.result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits kvPairString by separator into key=value pairs.
	 */
	private static JSONObject parseKeyValuePairs(String kvPairString,
			String separator) {
		JSONObject ret = new JSONObject();
		try {
			String[] pairs = kvPairString.split(separator);
			for (int i = 0; i < pairs.length; ++i) {
				// Only the key comes from this split. The value is everything after the first "=",
				// so "b=x=y" yields b mapped to "x=y", and split treats separator as a regex.
				String[] kv = pairs[i].split("=");

				ret.put(kv[0], pairs[i].substring(kv[0].length() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Extract the value in the str; on failure the str itself is returned.
	 */
	private static String extractValue(String str, String start, String end) {
		// If start is missing, begin is -1 and slicing starts at start.length() - 1. If end is
		// missing, substring(newBegin, -1) throws and the whole str is returned.
		int begin = str.indexOf(start);
		int newBegin = begin + start.length();
		try {
			String value;
			if (end == null) {
				value = str.substring(newBegin);
			} else {
				int end_ = str.indexOf(end);
				value = str.substring(newBegin, end_);
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
}
