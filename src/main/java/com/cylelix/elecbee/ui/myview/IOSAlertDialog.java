/*
 * Builds a dialog from the view_alertdialog layout with a title, a message and one button, set
 * through chained calls that each return this. builder must run first, because it inflates the
 * view, creates the Dialog and fills the fields that the setters and show use. Called earlier,
 * they hit null fields. The title and message stay hidden unless their setters are called.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylelix.elecbee.R;

/**
 * 仿 iOS 样式的提示框：标题、内容和一个确定按钮。
 * 用法：new IOSAlertDialog(ctx).builder().setTitle(..).setMessage(..).setPositiveButton(..).show()
 */
public class IOSAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_pos;

	public IOSAlertDialog(Context context) {
		this.context = context;
	}

	public IOSAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Hidden with GONE so that a title or message that is never set leaves no empty gap.
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setText("确定");
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default button only closes the dialog; setPositiveButton replaces this
				// listener.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);

		// 宽度为屏幕宽度的 80%
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dialog.getWindow() != null) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Example: a 1080 px wide screen gives an 864 px wide dialog.
			params.width = (int) (dm.widthPixels * 0.8);
			dialog.getWindow().setAttributes(params);
		}
		return this;
	}

	public IOSAlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		// A null or empty title shows the default heading instead of a blank line.
		txt_title.setText(TextUtils.isEmpty(title) ? "提示" : title);
		return this;
	}

	public IOSAlertDialog setMessage(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg == null ? "" : msg);
		return this;
	}

	public IOSAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(TextUtils.isEmpty(text) ? "确定" : text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dialog closes after the caller's listener returns, and it also closes when
				// no listener is given.
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
