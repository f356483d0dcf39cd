/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFS_NAME. Each
 * setter writes with commit(), which blocks until the write is on disk.
 */
package com.cylelix.elecbee.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写（文件名 elecbee）。getString 在没有值时返回 ""。
 */
public class PreferenceUtils {

	public static final String PREFS_NAME = "elecbee";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		String value = prefs(context).getString(key, defValue);
		// Passing a null default would otherwise return null; this turns it into "" so callers
		// never receive null.
		return value == null ? "" : value;
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static void setFloat(Context context, String key, Float value) {
		// A null Float is stored as 0f instead of throwing on unboxing.
		prefs(context).edit().putFloat(key, value == null ? 0f : value).commit();
	}

	/** 清除所有保存的数据 */
	public static void clear(Context context) {
		// Removes every key in this preferences file, not only the keys written through this
		// class.
		prefs(context).edit().clear().commit();
	}
}
