/*
 * Shows a general settings screen whose only action besides going back is clearing stored data.
 * onCreate inflates the layout, and initViews finds the views, hooks the back and clear buttons to
 * onClick, then calls resizeViews to scale them from the inherited width and height values.
 * Clearing first asks for confirmation in a dialog, and only the dialog's delete button removes
 * files under the per-user save folder.
 */
package com.cylelix.elecbee.company_center.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.MethodUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;

import java.io.File;

/**
 * 通用设置
 */
public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener{

	ImageButton back;
	Button clear;	// 清除缓存
	
	RelativeLayout top;
	View space1;
	LinearLayout lan_ly;
	RelativeLayout clear_ly;// 清除缓存
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_setting);
		initViews();
	}

	private void initViews() {
		
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		space1 = findViewById(R.id.space1);
		lan_ly = (LinearLayout) findViewById(R.id.lan_ly);
		clear_ly = (RelativeLayout) findViewById(R.id.clear_ly);
		clear = (Button) findViewById(R.id.clear);
		
		back.setOnClickListener(this);
		clear.setOnClickListener(this);
		
		resizeViews();
	}

	/**
	 * Sizes are fractions of width and height, so the layout scales with them; with width 640 the
	 * back button becomes 60 by 60 and the padding 15.
	 */
	private void resizeViews() {
		
		int btn_width = (int) (width*0.09375);
		int btn_height = (int) (width*0.09375);
		int padding = (int) (width*0.0234375);
		
		top.getLayoutParams().height = (int) (height*0.07922535211267606);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		space1.getLayoutParams().height = (int) (height*0.02640845070422535);
		clear.getLayoutParams().width = (int) (width*0.2578125);
		clear.getLayoutParams().height = (int) (width*0.09375);
		clear_ly.getLayoutParams().height = (int) (width*0.125);
		
		top.setPadding(padding, 0, 0, 0);
		clear_ly.setPadding(padding, 0, padding, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		case R.id.clear:
			clear_cache();
			break;
			
		}	
	}

	private void clear_cache() {
		new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("确认清除所有数据吗？")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes inside MyApplication.SAVE_FILE_PATH joined by the platform separator to
				// the userId stored in preferences, so only the saved user's folder is targeted;
				// the toast is shown right after the call, without checking any result.
				MethodUtils.delAllFile(MyApplication.SAVE_FILE_PATH + File.separator+PreferenceUtils.getString(GeneralSettingActivity.this,"userId"));
				T.showShort(GeneralSettingActivity.this, "清除成功！");
			}
		})
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
}
