/*
 * Log wrappers that write only while the static isDebug flag is true.
 */
package com.cylelix.elecbee.util;

import android.util.Log;

/**
 * 日志工具。
 */
public class L {

	/**
	 * Public and mutable, so any caller can switch logging off for the whole app.
	 */
	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug) {
			// String.valueOf makes a null msg log as the text "null".
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
