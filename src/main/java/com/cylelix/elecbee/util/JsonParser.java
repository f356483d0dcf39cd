/*
 * Joins speech dictation output into one string by walking the "ws" segments and appending the
 * first candidate word of each one.
 */
package com.cylelix.elecbee.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞听写结果解析：{"ws":[{"cw":[{"w":"..."}]}]} → 各词拼接（每段取第一个候选词）。
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		if (json == null) {
			return "";
		}
		try {
			// Invalid JSON throws here and is caught below, so the result is "".
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return "";
			}
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.optJSONObject(i);
				if (word == null) {
					continue;
				}
				// Segments that are not objects, or that have no candidates, are skipped silently,
				// e.g. w values "ab" and "c" in two segments give "abc".
				JSONArray items = word.optJSONArray("cw");
				if (items == null || items.length() == 0) {
					continue;
				}
				JSONObject obj = items.optJSONObject(0);
				if (obj != null) {
					// optString returns "" when "w" is missing, so that candidate adds nothing.
					ret.append(obj.optString("w"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
