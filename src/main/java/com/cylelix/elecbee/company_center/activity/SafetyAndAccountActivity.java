/*
 * Shows the account and company details kept in preferences and sends taps to the screens that
 * change them. Views are found and sized once in onCreate, but their text is reloaded in every
 * onResume, so changes made on the opened screens show on return. A static currentActivity field
 * holds the live instance and is cleared only when that same instance finishes.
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
import com.cylelix.elecbee.util.PreferenceUtils;

/**
 * 安全与账号信息界面
 *
 */
public class SafetyAndAccountActivity extends BaseActivity implements View.OnClickListener{
	
	RelativeLayout phone_rl,nickname_rl,com_name_lr,com_type_rl,com_addr_rl,top;
	
	ImageButton back;
	
	TextView nickname,phone,com_name,com_type,com_addr;
	
	TextView account_font,safety_font,pwd_update,delete_user;
	
	/**
	 * Set in onCreate; onDestroy clears it only if it still points at this instance and the
	 * activity is finishing, so an instance recreated after a configuration change keeps its own
	 * reference.
	 */
	public static SafetyAndAccountActivity currentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.security_and_account);
		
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
		
		nickname_rl = (RelativeLayout)findViewById(R.id.nickname_rl);
		
		phone_rl = (RelativeLayout)findViewById(R.id.phone_rl);
		
		com_name_lr = (RelativeLayout)findViewById(R.id.com_name_rl);
		
		com_type_rl = (RelativeLayout)findViewById(R.id.com_type_rl);
		
		com_addr_rl = (RelativeLayout)findViewById(R.id.com_addr_rl);
		
		account_font = (TextView)findViewById(R.id.account_font);
		
		nickname = (TextView)findViewById(R.id.nickname);
		
		phone = (TextView)findViewById(R.id.phone);
		
		com_name = (TextView)findViewById(R.id.com_name);
		
		com_type = (TextView)findViewById(R.id.com_type);
		
		com_addr = (TextView)findViewById(R.id.com_addr);
		
		safety_font = (TextView)findViewById(R.id.safety_font);
		
		pwd_update = (TextView)findViewById(R.id.pwd_update);
		
		delete_user = (TextView)findViewById(R.id.delete_user);
		
		back.setOnClickListener(this);
		
		nickname_rl.setOnClickListener(this);
		
		// Only the nickname, phone and address rows take clicks here; the company name and type
		// rows are for display only.
		phone_rl.setOnClickListener(this);
		
		com_addr_rl.setOnClickListener(this);
		
		/** 修改密码*/
		pwd_update.setOnClickListener(this);
		
		/** 注销账号*/
		delete_user.setOnClickListener(this);
		
		resizeViews();
	}
	
	/**
	 * 调整相关控件的大小等属性
	 */
	private void resizeViews()
	{
		int btn_width = (int)(width * 0.09375);
		
		int btn_height = (int)(width * 0.09375);
		
		int padding = (int)(0.0234375 * width);
		
		// All rows share one height taken from the inherited screen height: 1280 gives
		// (int)(50.0/710*1280) = 90 px.
		int item_height = (int)(50.0/710*height);
		
		top.getLayoutParams().height =(int)(0.07922535211267606* height);
		
		back.getLayoutParams().width = btn_width;
		
		back.getLayoutParams().height = btn_height;
		
		nickname_rl.getLayoutParams().height = item_height;
		
		phone_rl.getLayoutParams().height = item_height;
		
		com_name_lr.getLayoutParams().height = item_height;
		
		com_type_rl.getLayoutParams().height = item_height;
	
		com_addr_rl.getLayoutParams().height = item_height;
		
		pwd_update.getLayoutParams().height = item_height;
		
		delete_user.getLayoutParams().height = item_height;
		
		account_font.getLayoutParams().height = (int)(height * 0.04401408450704225);
		
		safety_font.getLayoutParams().height = (int)(height * 0.04401408450704225);
		
		
		// The header gets left padding only, while the section labels and rows are padded on both
		// sides.
		top.setPadding(padding, 0, 0,  0);
		
		account_font.setPadding(padding,0,padding,0);
		
		nickname_rl.setPadding(padding, 0, padding,  0);
		
		phone_rl.setPadding(padding, 0, padding,  0);
		
		com_name_lr.setPadding(padding, 0, padding,  0);
		
		com_type_rl.setPadding(padding, 0, padding,  0);
		
		com_addr_rl.setPadding(padding, 0, padding,  0);
		
		pwd_update.setPadding(padding, 0, padding,  0);
		
		delete_user.setPadding(padding, 0, padding,  0);
		
		safety_font.setPadding(padding, 0, padding,  0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.nickname_rl:
			Intent intent = new Intent(SafetyAndAccountActivity.this,UpdateActivity.class);
			// The same UpdateActivity serves the nickname row and the address row; the type extra,
			// 1 here and 3 for the address row, tells them apart.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.phone_rl:
			Intent intent2 = new Intent(SafetyAndAccountActivity.this,UpdateBindPhoneActivity.class);
			startActivity(intent2);
			break;
		case R.id.com_addr_rl:
			Intent intent3 = new Intent(SafetyAndAccountActivity.this,UpdateActivity.class);
			intent3.putExtra("type", 3);
			startActivity(intent3);
			break;
		case R.id.pwd_update:
			Intent intent5 = new Intent(SafetyAndAccountActivity.this,UpdatePasswordActivity.class);
			startActivity(intent5);
			break;
		case R.id.delete_user:
			Intent intent6 = new Intent(SafetyAndAccountActivity.this,DeleteUserActivity.class);
			startActivity(intent6);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		
		// The address text is the stored province, city, area and address values joined by single
		// spaces, rebuilt on every resume.
		String addr = PreferenceUtils.getString(SafetyAndAccountActivity.this, "province")+" "+
		PreferenceUtils.getString(SafetyAndAccountActivity.this, "city")+" "+PreferenceUtils.getString(SafetyAndAccountActivity.this, "area")+" "
		+PreferenceUtils.getString(SafetyAndAccountActivity.this, "address");
		
		nickname.setText(PreferenceUtils.getString(this, "userName"));
		
		phone.setText(PreferenceUtils.getString(this, "userCode"));
		
		com_name.setText(PreferenceUtils.getString(this, "entName"));
		
		com_type.setText(PreferenceUtils.getString(this, "industryName"));
		
		com_addr.setText(addr);
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		
		// The isFinishing check keeps the reference through a configuration change, when the new
		// instance's onCreate will set it again anyway.
		if (currentActivity == this && isFinishing()) {
			currentActivity = null;
		}
		
		super.onDestroy();
	}
}
