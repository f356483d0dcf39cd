/*
 * Creates a popup that shows popwindow_layout at a fixed 400 by 650 pixels, with a transparent
 * background and the AnimTools animation style.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cylelix.elecbee.R;

public class MyPopWindow extends PopupWindow {

	private View mainView;
	private LinearLayout layoutShare, layoutCopy;

	public MyPopWindow(Activity activity) {
		super(activity);

		mainView = LayoutInflater.from(activity).inflate(
				R.layout.popwindow_layout, null);
		
		layoutShare = (LinearLayout) mainView.findViewById(R.id.layout_share);
		
		
		this.setContentView(mainView);
		// Sizes are raw pixels, not scaled by screen size as the dialogs in this package are.
		this.setWidth(400);
		this.setHeight(650);
		this.setAnimationStyle(R.style.AnimTools);
		// A fully transparent ColorDrawable gives the popup a background without drawing any
		// visible colour behind the layout.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

	}
}
