/*
 * Shows a dialog from devdialog_layout whose four buttons all report to one LeaveMyDialogListener
 * supplied by the caller, which tells them apart by view id. onCreate sizes the window as a fixed
 * fraction of the display, using integer steps, and pads the two header texts. A button click
 * never dismisses the dialog, so closing is left to the listener or to a touch outside.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.R;

public class MyDevDialog extends Dialog implements View.OnClickListener {
	// 定义回调事件，用于dialog的点击事件
	public interface LeaveMyDialogListener {
		/**
		 * Receives the clicked view for any of the four buttons.
		 */
		public void onClick(View v);
	}

	private LeaveMyDialogListener listener;
	private TextView cancel, confirm,tv_cancel1,tv_confirm1,tv_top,tv_top1,tv_middle;
	private RelativeLayout rel_top,rel_bottom;
	private EditText et_middle;	 
	/**
	 * Forwards each registered click to the listener; with no listener, as after the one-argument
	 * constructor, clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}

	private Context context;

	public MyDevDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDevDialog(Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.devdialog_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;
		// Division comes first, so both sizes are truncated: on 720 x 1280, 720/64 = 11 gives
		// width 550 and 1280/50 = 25 gives height 350.
		params.width = WIDTH/64*50;
		params.height =HEIGHT /50*14;
		this.getWindow().setAttributes(params);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_top=(TextView) findViewById(R.id.tv_top);
		tv_middle=(TextView) findViewById(R.id.tv_middle);
		tv_cancel1=(TextView) findViewById(R.id.tv_cancel1);
		tv_confirm1=(TextView) findViewById(R.id.tv_confirm1);
		tv_top1=(TextView) findViewById(R.id.tv_top1);
		et_middle=(EditText) findViewById(R.id.et_middle);
		rel_top=(RelativeLayout) findViewById(R.id.rel_top);
		rel_bottom=(RelativeLayout) findViewById(R.id.rel_bottom);
	 	
	 	// At height 1280 these paddings are 48 above and 45 below.
	 	tv_top.setPadding(0,(int)(0.037852112676056336*HEIGHT) ,0, (int)(0.035211267605633804*HEIGHT));
	 	tv_top1.setPadding(0,(int)(0.037852112676056336*HEIGHT) ,0, (int)(0.035211267605633804*HEIGHT));	 	 
	 	
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		tv_cancel1.setOnClickListener(this);
		tv_confirm1.setOnClickListener(this);
	}
}
