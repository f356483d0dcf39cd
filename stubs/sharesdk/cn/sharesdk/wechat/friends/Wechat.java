// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is signed in or sent.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** WeChat (friends) platform. */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** Share params for WeChat. */
	public static class ShareParams extends Platform.ShareParams {
	}
}
