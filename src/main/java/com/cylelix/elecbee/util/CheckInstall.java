/*
 * Tells whether an app package is installed by asking the package manager for its info; a
 * NameNotFoundException means it is absent. The two public methods differ only in the package name
 * they pass.
 */
package com.cylelix.elecbee.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查微信、QQ 客户端是否已安装。
 */
public class CheckInstall {

	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
