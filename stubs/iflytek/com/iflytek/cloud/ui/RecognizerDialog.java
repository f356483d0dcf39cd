// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): only the members this app calls. No audio, no network.
package com.iflytek.cloud.ui;

import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * The dictation dialog, as a plain stand-in: the user types the utterance into a text field; OK
 * delivers it to the listener as one final dictation result (isLast = true) in iFlytek's result
 * JSON. Test hooks: {@link #last} (the dialog shown last), {@link #getEditText()},
 * {@link #deliver(String)}.
 */
public class RecognizerDialog extends Dialog {
	/** The dialog shown last (test hook). */
	public static RecognizerDialog last;

	private RecognizerDialogListener mListener;
	private final EditText mEditText;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(context);
		title.setText("语音输入");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		root.addView(title);

		TextView hint = new TextView(context);
		hint.setText("请键入要说的话，按“确定”录入");
		hint.setTextSize(13);
		hint.setTextColor(Color.DKGRAY);
		root.addView(hint);

		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		mEditText.setMinEms(10);
		root.addView(mEditText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliver(mEditText.getText().toString());
			}
		});
		buttons.addView(cancel);
		buttons.addView(ok);
		root.addView(buttons);
		setContentView(root);

		if (initListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public EditText getEditText() {
		return mEditText;
	}

	@Override
	public void show() {
		mEditText.setText("");
		last = this;
		super.show();
	}

	/**
	 * Closes the dialog and hands text to the listener as the final result; empty text is
	 * reported as an error instead. Also the test hook for "the user said text".
	 */
	public void deliver(String text) {
		if (isShowing()) {
			dismiss();
		}
		if (mListener == null) {
			return;
		}
		String t = text == null ? "" : text.trim();
		if (t.length() == 0) {
			mListener.onError(new SpeechError(ErrorCode.STANDIN_EMPTY_TEXT, "没有输入内容"));
			return;
		}
		mListener.onResult(new RecognizerResult(resultJson(t)), true);
	}

	/** iFlytek's dictation result JSON holding text as one word. */
	public static String resultJson(String text) {
		return "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":"
				+ JSONObject.quote(text) + "}]}]}";
	}
}
