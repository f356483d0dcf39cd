// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud;

/** Result codes. The two 29xxx codes belong to this stand-in only. */
public class ErrorCode {
	public static final int SUCCESS = 0;
	/** startListening: this host has no microphone. */
	public static final int STANDIN_NO_MICROPHONE = 29001;
	/** RecognizerDialog: OK was pressed with no text typed. */
	public static final int STANDIN_EMPTY_TEXT = 29002;
}
