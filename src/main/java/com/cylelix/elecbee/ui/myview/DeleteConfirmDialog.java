/*
 * Shows a confirm dialog with an optional message resource. Its confirm button runs a listener
 * supplied by the caller, and its cancel button only dismisses the dialog. In warning mode only
 * the confirm button remains. The constructors store these settings, and onCreate builds and sizes
 * the window from them.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;

public class DeleteConfirmDialog extends Dialog {

	private TextView  confirm, cancel;
	private int mesg;
	private boolean isWarning=false;
	private  View line;
	private LinearLayout message_ly;
	private  TextView message; 
	private View.OnClickListener listener;
	/**
	 * Read once when the object is created; onCreate sizes the window from it.
	 */
	int width = MyApplication.screenWidth;

	public DeleteConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}

	private Context context;

	public DeleteConfirmDialog(Context context, int theme,
			View.OnClickListener listener, int message,boolean isWarning) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.mesg = message;
		this.isWarning=isWarning;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View timepickerview = LayoutInflater.from(MyApplication.getInstance().getApplicationContext())
				.inflate(R.layout.confirm_dialog, null); 
		setContentView(timepickerview);
		
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Integer division comes before the multiply, so the width is four fifths rounded down to
        // a multiple of 4: 722 gives 722/5 = 144, then 576.
        params.width = width/5*4;
        
		this.getWindow().setAttributes(params);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		confirm = (TextView) findViewById(R.id.tv_confirm);
		line = (View) findViewById(R.id.line);
		message = (TextView) findViewById(R.id.message);
		message_ly =(LinearLayout)findViewById(R.id.message_ly);
		// A zero id keeps the layout's own text; any other value is used as a string resource id.
		if (mesg != 0) {
			message.setText(mesg);
		}
		// A fixed 110 pixels, not scaled to the screen the way the window width is.
		message_ly.getLayoutParams().height=110;
		if (isWarning){
			cancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		// The caller's listener is set as given, and nothing here dismisses on confirm, so the
		// listener must call dismiss if the dialog should close.
		confirm.setOnClickListener(listener);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeleteConfirmDialog.this.dismiss();
			}
		});
	}
}
