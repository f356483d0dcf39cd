/*
 * Reads one top-level key out of JSON text, either as plain text or as an array, and gives an
 * empty result instead of failing when the input is invalid or the key is missing.
 */
package com.cylelix.elecbee.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 JSON 文本中取出某个 key 的内容。
 */
public class FormatJSON {

	/** key 的值的文本（对象/数组为 JSON 文本，字符串为其本身）；没有时返回 "" */
	public static String format(String json, String key) {
		// Goes through JsonUtils.getJsonValue, which never returns null: a missing key gives "", a
		// number becomes its text, and an object or array becomes its JSON text through toString.
		return JsonUtils.getJsonValue(json, key).toString();
	}

	/** key 的值作为数组（值也可以是数组的 JSON 文本）；没有时返回空数组 */
	public static JSONArray format(String json, String key, boolean isArray) {
		if (json == null || key == null) {
			return new JSONArray();
		}
		try {
			Object value = new JSONObject(json).opt(key);
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			}
			// Accepts an array that was stored as a string, e.g. {"list":"[1,2]"} gives [1,2]; a
			// string that does not start with "[" falls through to the empty array.
			if (value instanceof String) {
				String s = ((String) value).trim();
				if (s.startsWith("[")) {
					return new JSONArray(s);
				}
			}
		} catch (JSONException e) {
			// Invalid outer JSON or invalid inner array text ends up here and still yields an
			// empty array.
			e.printStackTrace();
		}
		return new JSONArray();
	}
}
