/*
 * Reports whether a network connection is active and connected, and returns false when the
 * connectivity service or the active network info is missing.
 */
package com.cylelix.elecbee.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Android 相关工具。
 */
public class AndroidUtils {

	/** 是否有可用网络 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
