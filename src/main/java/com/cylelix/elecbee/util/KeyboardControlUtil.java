/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager taken from the
 * given Context.
 */
package com.cylelix.elecbee.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏。
 */
public class KeyboardControlUtil {

	private final InputMethodManager imm;

	public KeyboardControlUtil(Context context) {
		// getSystemService can return null, so both methods check imm before using it.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** 让输入框获得焦点并弹出软键盘 */
	public void showKeybaord(EditText editText) {
		// requestFocus fails on a view that cannot take focus, so focus is enabled first;
		// showSoftInput only acts on the focused view.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 隐藏输入框的软键盘 */
	public void hideKeyboard(EditText editText) {
		if (imm != null) {
			// Hiding uses the window token of the field, so it works even when the field is not
			// the one with focus.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
