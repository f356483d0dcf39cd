// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

import android.content.Context;

/** Holds the init parameters ("appid=..."); nothing is contacted. */
public class SpeechUtility {
	private static SpeechUtility sUtility;
	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility(params);
		return sUtility;
	}

	public static SpeechUtility getUtility() {
		return sUtility;
	}

	public String getParams() {
		return mParams;
	}
}
