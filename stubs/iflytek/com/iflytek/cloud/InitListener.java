// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

/** Told when a recognizer or dialog is ready (always ErrorCode.SUCCESS here). */
public interface InitListener {
	void onInit(int code);
}
