// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Headless dictation. There is no microphone here: startListening returns SUCCESS and then
 * reports onError(SpeechError STANDIN_NO_MICROPHONE) on the main thread.
 */
public class SpeechRecognizer {
	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mListening;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer r = new SpeechRecognizer();
		if (listener != null) {
			r.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return r;
	}

	/** A null value removes the key; PARAMS with null clears all. */
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key) && value == null) {
			mParams.clear();
		} else if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	public String getParameter(String key) {
		return mParams.get(key);
	}

	public int startListening(final RecognizerListener listener) {
		mListening = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mListening) {
					return;
				}
				mListening = false;
				if (listener != null) {
					listener.onError(new SpeechError(ErrorCode.STANDIN_NO_MICROPHONE, "没有可用的麦克风，无法听写"));
				}
			}
		});
		return ErrorCode.SUCCESS;
	}

	public boolean isListening() {
		return mListening;
	}

	public void cancel() {
		mListening = false;
	}

	public boolean destroy() {
		mListening = false;
		mParams.clear();
		return true;
	}
}
