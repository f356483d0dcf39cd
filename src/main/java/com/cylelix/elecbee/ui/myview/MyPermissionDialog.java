/*
 * Shows a dialog asking the user to enable a named permission, with its text built from the
 * permission string given to the constructor. Clicks on its two buttons go to a
 * MyPermissionDialogListener, or close the dialog when no listener was supplied.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylelix.elecbee.R;

public class MyPermissionDialog extends Dialog implements View.OnClickListener {
	// 定义回调事件，用于dialog的点击事件
	public interface MyPermissionDialogListener {
		public void onClick(View v);
	}

	private MyPermissionDialogListener listener;
	
	/**
	 * Inserted as it is into the message text; with the one-argument constructor it stays null,
	 * and string concatenation would then show the word "null".
	 */
	private String permission;
	@Override
	public void onClick(View v) {
		// A listener takes the place of the default dismissal: both buttons reach it, and neither
		// closes the dialog unless the listener calls dismiss.
		if (listener == null) {
			dismiss();
			return;
		}
		listener.onClick(v);
	}

	private Context context;

	public MyPermissionDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPermissionDialog(Context context,String permission, int theme,
			MyPermissionDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.permission = permission;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.permissiondialog_layout, null);
		setContentView(view);
		// Back and outside touches cannot close this dialog, so the only way out is for the
		// listener to call dismiss, or a button click when no listener was given.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;
		// Division comes first: on 720 x 1280 the width is 11*50 = 550 and the height is 25*11 =
		// 275.
		params.width = WIDTH/64*50;
		params.height =HEIGHT /50*11;
		this.getWindow().setAttributes(params);
		
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView  confirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView  tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		TextView  tv_top = (TextView) view.findViewById(R.id.tv_top);
		LinearLayout lin_bottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
		
	 	tv_top.setPadding(0,(int)(0.017605633802816902*HEIGHT) ,0, (int)(0.017605633802816902*HEIGHT));
	 	// The button bar height scales with screen height: (int)(90.14) = 90 pixels at height
	 	// 1280.
	 	lin_bottom.getLayoutParams().height = (int) (0.07042253521126761 * HEIGHT);
	 	
	 	// The permission name sits inside a fixed prompt asking the user to turn on that access in
	 	// the app management settings.
	 	tv_middle.setText("请在应用管理中打开"+permission+"访问权限！");
	 	
	 	cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
}
