/*
 * Parses JSON text with org.json into plain values, arrays or maps, and maps objects onto bean
 * classes through one shared Gson instance. Most methods swallow bad input and return "" or an
 * empty collection; getObject and getJsonArray instead let a JSONException from invalid text reach
 * the caller.
 */
package com.cylelix.elecbee.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 工具（org.json 解析，Gson 转 bean）。
 * 嵌套的对象/数组以 JSONObject/JSONArray 返回，其 toString() 即 JSON 文本；status 为 Boolean。
 */
public class JsonUtils {

	/**
	 * One Gson instance is reused by every method, because Gson holds no state between calls.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * 顶层 key 的值：Boolean、String、JSONObject、JSONArray；数字转成字符串。
	 * json 无效或没有该 key 时返回 ""（不返回 null）。
	 */
	public static Object getJsonValue(String json, String key) {
		if (json == null || key == null) {
			return "";
		}
		try {
			Object value = new JSONObject(json).opt(key);
			// JSON null is treated like a missing key, so callers can test for "" and never
			// receive JSONObject.NULL.
			if (value == null || value == JSONObject.NULL) {
				return "";
			}
			if (value instanceof Number) {
				// Numbers come back as text, e.g. {"count":5} gives "5", so callers do not need to
				// handle Integer, Long and Double separately.
				return value.toString();
			}
			return value;
		} catch (JSONException e) {
			return "";
		}
	}

	/** 取 json 中 key 对应的对象并转换成 bean */
	public static <T> T getObject(String json, String key, Class<T> clazz) throws JSONException {
		// Invalid JSON throws to the caller; a missing key or JSON null gives null rather than an
		// empty bean.
		Object value = new JSONObject(json).opt(key);
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		// The value is turned back into JSON text so that Gson can map it onto clazz.
		return GSON.fromJson(value.toString(), clazz);
	}

	/** 取 key 对应的数组（顶层，或 info 对象里） */
	public static JSONArray getJsonArray(String key, String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONArray array = object.optJSONArray(key);
		if (array == null) {
			// Falls back to the wrapper object, e.g. {"info":{"list":[...]}} with key "list" still
			// finds the array.
			JSONObject info = object.optJSONObject("info");
			if (info != null) {
				array = info.optJSONArray(key);
			}
		}
		return array == null ? new JSONArray() : array;
	}

	/** JSON 数组文本 → bean 列表；无效或为空时返回空列表 */
	public static <T> ArrayList<T> getArray(String json, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		JsonElement element;
		try {
			// Gson's parser throws unchecked exceptions on bad syntax, which is why
			// RuntimeException is caught here.
			element = com.google.gson.JsonParser.parseString(json);
		} catch (RuntimeException e) {
			return list;
		}
		if (element == null || !element.isJsonArray()) {
			return list;
		}
		JsonArray array = element.getAsJsonArray();
		for (JsonElement item : array) {
			// Each element is mapped separately; an element whose shape does not match clazz still
			// throws out of the method.
			list.add(GSON.fromJson(item, clazz));
		}
		return list;
	}

	/** 顶层对象 → Map（保持 key 顺序）；null/空/无效时返回空 Map */
	public static Map<String, Object> jsonToMap(String json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (json == null || json.trim().length() == 0) {
			return map;
		}
		try {
			JSONObject object = new JSONObject(json);
			// LinkedHashMap keeps keys in the order org.json yields them; nested values stay as
			// JSONObject or JSONArray.
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.opt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
