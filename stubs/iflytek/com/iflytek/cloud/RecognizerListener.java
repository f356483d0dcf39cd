// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

import android.os.Bundle;

/** Callbacks of SpeechRecognizer.startListening. */
public interface RecognizerListener {
	void onVolumeChanged(int volume, byte[] data);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
