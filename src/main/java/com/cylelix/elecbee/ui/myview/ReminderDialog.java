/*
 * A full-screen hint dialog. onCreate inflates the hint layout, stretches the window to fill the
 * screen and pushes the hint down by padding its top container with the height given at
 * construction. The only action wired here is the tv_know button, which writes the preference flag
 * before closing.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.util.PreferenceUtils;

/**
 * 抄表记录页（DevAllHistoryActivity）首次进入时的操作提示。
 * 提示放在筛选区（高度 height）下方，指向记录列表；点“我知道了”后
 * 清除首次提示标记 "firstshow"，以后不再弹出。
 */
public class ReminderDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/** 页面上方筛选区的高度（像素），提示从这里往下显示 */
	private int height;

	public ReminderDialog(Context context, int theme, int height) {
		super(context, theme);
		this.context = context;
		this.height = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.reminder_dialog, null);
		setContentView(view);
		if (getWindow() != null) {
			// The attributes are changed after setContentView so the dialog window covers the
			// whole screen and the padded hint lands at the given distance from its top.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(params);
		}
		// 调用方可能在测量前传入 0，这时按屏幕高度的三分之一放置
		int top = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels / 3;
		View lin_top = view.findViewById(R.id.lin_top);
		// Only the top padding changes and the other three keep the layout's values; for example,
		// height 0 on a 1920-pixel-tall display gives 640 pixels of top padding.
		lin_top.setPadding(lin_top.getPaddingLeft(), top, lin_top.getPaddingRight(), lin_top.getPaddingBottom());
		view.findViewById(R.id.tv_know).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_know) {
			// The flag is written before dismiss, so it is stored even though the dialog closes
			// right after.
			PreferenceUtils.setBoolean(context, "firstshow", false);
			dismiss();
		}
	}
}
