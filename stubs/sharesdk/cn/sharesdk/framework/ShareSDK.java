// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is signed in or sent.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

/** Entry point: init and platform lookup. */
public class ShareSDK {
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	/** The platform of that name (only Wechat.NAME is known), or null. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(sContext);
		}
		return null;
	}
}
