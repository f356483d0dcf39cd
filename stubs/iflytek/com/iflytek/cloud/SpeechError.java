// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

/** An error code with its description. */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mErrorCode;
	private final String mDescription;

	public SpeechError(int errorCode, String description) {
		super(description);
		mErrorCode = errorCode;
		mDescription = description;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return mDescription;
	}

	/** The description, followed by the code when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? mDescription + "（错误码：" + mErrorCode + "）" : mDescription;
	}
}
