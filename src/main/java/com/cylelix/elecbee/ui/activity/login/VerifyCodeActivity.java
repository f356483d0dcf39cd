/*
 * Lets the user enter the SMS verification code for the phone number handed over by the previous
 * screen, with a 61-second countdown shown meanwhile. onCreate builds the views, starts the
 * countdown and scales sizes to the screen. Tapping next sends the phone, code, a timestamp and an
 * AES-based signature in a GET request. On success it opens either the new-password screen or the
 * finish-registration screen, chosen by the "forgetpassword" preference. The static
 * currentActivity exposes the live instance, and onDestroy clears it and cancels the timer.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 验证码录入界面
 */
public class VerifyCodeActivity extends BaseActivity implements RequestListener {
	private TextView phone_number, next_step, verify_time;
	private EditText verify_code;
	private MyCount mc;
	private SimpleDateFormat sDateFormat;   
	private LinearLayout layout_time, linearlayout_register_phone,linearlayout_verifycode_edit,linearlayout_nextstep_btn;
	private RelativeLayout relativelayout_verifycode;
    private String date;
	/**
	 * Set in onCreate and cleared in onDestroy only when this same instance is finishing, so an
	 * older instance being destroyed never wipes a newer one's reference.
	 */
	public static VerifyCodeActivity currentActivity;
	/**
	 * Tag handed to IRequest.get and checked in requestSuccess, where it is compared with the
	 * literal 10, so both places must change together.
	 */
	private final int TAG = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifycode_layout);
		initSecondStringTitle("验证码", true, false);
		currentActivity = this;
		initview();
		resizeViews();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
		if (mc != null) {
			mc.cancel();
		}
		if (currentActivity == this && isFinishing()) {
			currentActivity = null;
		}
		super.onDestroy();
	}
    /**
     * Heights scale against a 1136-pixel design height and widths against 1280, yet the top
     * paddings are derived from width; e.g. on a 1920-pixel-tall screen the code row is
     * (int)(70.0/1136*1920) = 118 px.
     */
    private void resizeViews(){
    	int width = MyApplication.screenWidth;
    	int height = MyApplication.screenHeight;
    	
    	int verifycode_height = (int)(70.0/1136*height);
    	int register_btn_height = (int)(65.0/1136*height);
    	int verifycode_tv_padding_left = (int)(36.0/1280*width);
    	int verifycode_phone_padding_left = (int)(32.0/1280*width);
    	int verifycode_edit_padding_top = (int)(52.0/1280*width);
    	int verifycode_btn_padding_top = (int)(70.0/1280*width);
    	int verifycode_tv_padding_top = (int)(94.0/1280*width);
    	next_step.getLayoutParams().height = register_btn_height;
    	linearlayout_verifycode_edit.getLayoutParams().height = verifycode_height;
    	phone_number.setPadding(verifycode_phone_padding_left, 0, 0, 0);
    	linearlayout_register_phone.setPadding(verifycode_phone_padding_left, verifycode_tv_padding_top, 0, 0);
    	relativelayout_verifycode.setPadding(verifycode_phone_padding_left, verifycode_edit_padding_top, verifycode_phone_padding_left, 0);
    	linearlayout_verifycode_edit.setPadding(verifycode_tv_padding_left, 0, 0, 0);
    	layout_time.setPadding(0, verifycode_edit_padding_top, verifycode_phone_padding_left, 0);
    	linearlayout_nextstep_btn.setPadding(verifycode_phone_padding_left, verifycode_btn_padding_top, verifycode_phone_padding_left, 0);
    }

	// 布局
	private void initview() {
		phone_number = (TextView) findViewById(R.id.phone_number);
		next_step = (TextView) findViewById(R.id.next_step);
		verify_time = (TextView) findViewById(R.id.verify_time);
		verify_code = (EditText) findViewById(R.id.verify_code);
		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		linearlayout_register_phone = (LinearLayout) findViewById(R.id.linearlayout_register_phone);
		linearlayout_verifycode_edit = (LinearLayout) findViewById(R.id.linearlayout_verifycode_edit);
		linearlayout_nextstep_btn = (LinearLayout) findViewById(R.id.linearlayout_nextstep_btn);
		relativelayout_verifycode = (RelativeLayout) findViewById(R.id.relativelayout_verifycode);
 		// 获取上个界面传来的手机号 
		phone_number.setText(getIntent().getStringExtra("phone"));
	
		next_step.setOnClickListener(this);
		// 倒计时开始
		mc = new MyCount(61000, 1000);
		mc.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Only an empty code is rejected here; length and format are left to the server.
			if (StringUtils.isEmpty(verify_code.getText().toString())) {
				// 非空检测
				Toast.makeText(
						getBaseContext(),
						getResources().getString(R.string.verify_code_null_tip),
						Toast.LENGTH_SHORT).show();
			} else {
				                RequestUri();
			                    }
			                    break;
 
		case R.id.public_back:
			finish();
			break;

		default:
			break;
		}
	}
	// 验证码校验接口请求
	private void RequestUri() {
		// Fourteen-digit local timestamp; the same string goes into both timesTamp and the signed
		// text, so they always match.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");    
        date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
	    map.put("phone", phone_number.getText().toString());
		map.put("sRand", verify_code.getText().toString());
		// The phone number is sent twice, as phone and as userCode.
		map.put("userCode", phone_number.getText().toString());
		map.put("timesTamp", date);
		// If encryption throws, the trace is printed and the request still goes out with no
		// signature entry.
		try {
			map.put("signature",AESOperator.encrypt(date+"-"+phone_number.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This activity is the listener, so the reply comes back through requestSuccess or
		// requestError.
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/validateCaptcha.do", map, this);
	}

	// 请求成功：校验通过则跳转到修改新密码或完善信息界面，否则提示返回的信息
	@Override
	public void requestSuccess(Object tag, String result) {
		// tag is an Object, so equals(10) autoboxes and matches only an Integer 10, the value of
		// TAG.
		if (tag.equals(10)) {
			// Navigation happens only when status equals Boolean true; otherwise the server's msg
			// text is shown.
			if (JsonUtils.getJsonValue(result, "status").equals(true)) {
				// 忘记密码的修改新，直接把手机号传到修改新密码界面
				if(PreferenceUtils.getBoolean(getBaseContext(), "forgetpassword")){
					Intent intent = new Intent(VerifyCodeActivity.this,
							NewPasswordActivity.class);
					// The new-password screen receives the number under "userCode", while the
					// registration screen gets it under "phone".
					intent.putExtra("userCode", phone_number.getText().toString()
							);
					startActivity(intent);
				}else{
					Intent intent = new Intent(VerifyCodeActivity.this,
							FinishRegisterActivity.class);
					intent.putExtra("phone", phone_number.getText().toString()
							);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(result, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 请求失败：有网络时提示请求失败，否则提示网络不可用
	@Override
	public void requestError(Object tag, VolleyError volleyError) {
		// Distinguishes a server or request failure from having no connection at all.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					getBaseContext(),
					getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 倒计时，每秒刷新剩余秒数，结束时隐藏倒计时控件
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Hides the whole countdown row once time runs out.
			layout_time.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verify_time.setText(millisUntilFinished / 1000 + "");
		}
	}

}
