/*
 * Top-level settings menu whose two entries open the security-and-account screen and the general
 * settings screen. Sizes are worked out once in onCreate from the inherited width and height, and
 * a static currentActivity field holds the most recently created instance.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.cylelix.elecbee.ui.activity.BaseActivity;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	
	TextView security_font,general_font;
	
	RelativeLayout top;
	
	ImageButton back;
	
	View space1,space2;
	
	/**
	 * Overwritten by each onCreate and never cleared in this class.
	 */
	public static SettingsActivity currentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
		
		currentActivity = this;
		
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		top = (RelativeLayout)findViewById(R.id.top);
		
		back = (ImageButton)findViewById(R.id.back);
		
		security_font = (TextView)findViewById(R.id.security_setting);
		
		general_font = (TextView)findViewById(R.id.general_setting);
		
		space1 = findViewById(R.id.space1);
		
		space2 = findViewById(R.id.space2);
		
		back.setOnClickListener(this);
		
		security_font.setOnClickListener(this);
		
		general_font.setOnClickListener(this);
		
		resizeViews();
	}
	
	/**
	 * 调整相关控件的大小等属性
	 */
	private void resizeViews()
	{
		int btn_width = (int)(width * 0.09375);
		
		int btn_height = (int)(width * 0.09375);
		
		// Worked case: width 720 gives padding (int)33.75 = 33 for the two entries, and the
		// header's integer padding/2 gives 16.
		int padding = (int)(0.046875 * width);
		
		int item_height = (int)(0.07482394366197183*height);
		
		top.getLayoutParams().height =(int)(0.07922535211267606* height);
	
		back.getLayoutParams().width = btn_width;
		
		back.getLayoutParams().height = btn_height;
		
		// Both entries share one height taken from the inherited screen height, so they stay equal
		// on any screen.
		security_font.getLayoutParams().height = item_height;
		
		general_font.getLayoutParams().height = item_height;
		
		space1.getLayoutParams().height = (int)(0.02640845070422535* height);
		
		space2.getLayoutParams().height = (int)(0.008802816901408451* height);
		
		security_font.setPadding(padding,0,0,0);
		
		general_font.setPadding(padding,0,0,0);
		
		top.setPadding(padding/2, 0, 0, 0);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.security_setting:
			Intent intent = new Intent(SettingsActivity.this,SafetyAndAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.general_setting:
			Intent intent2 = new Intent(SettingsActivity.this,GeneralSettingActivity.class);
			startActivity(intent2);
			break;
			
		}
	}
}
