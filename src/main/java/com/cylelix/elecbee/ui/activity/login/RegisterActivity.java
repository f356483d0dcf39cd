/*
 * Collects a phone number and asks the server to send a verification code, either for a new
 * registration or for password recovery, depending on the boolean preference "forgetpassword".
 * onCreate binds the views and scales them to the screen. The next-step click checks the number,
 * and in register mode also the agreement checkbox, then calls RequestUri. RequestUri builds a
 * timestamped, signed parameter map and sends a GET whose tag picks the endpoint. The callbacks
 * then either open VerifyCodeActivity with the number or show a toast, and the static
 * currentActivity exposes the live instance.
 */
package com.cylelix.elecbee.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cylelix.elecbee.util.T;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements RequestListener,CompoundButton.OnCheckedChangeListener{
	private TextView next_step;
	private EditText register_phone;
	private ImageView image_register_phone;
	private LinearLayout linearlayout_register,linearlayout_phone_edit,linearlayout_nextstep_btn;
	/**
	 * Request tags: RequestUri uses them to choose the endpoint, and requestSuccess only handles
	 * responses carrying one of them.
	 */
	private final int TAG =10;
	private final int TAG2 =20;
	private SimpleDateFormat sDateFormat;
	private String date;
	CheckBox checkBox;
	TextView argee;
	private RelativeLayout relate;
	/**
	 * Kept in step with the checkbox by onCheckedChanged; it starts true, so registration is
	 * allowed until the box is unchecked.
	 */
	boolean isArgeeMent = true;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
	 */
	public static RegisterActivity currentActivity;
	private TextView tv_login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		currentActivity = this;
		initview();
		resizeViews();
		
	}
	/**
	 * Sizes are fractions of the screen dimensions stored on MyApplication, truncated to whole
	 * pixels; on a 1000 px tall screen the phone row is (int)63.38 = 63 px and the button
	 * (int)57.2 = 57 px. Must run after initview, which fills every view field used here.
	 */
	private void resizeViews() {
		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;
		int register_phone_height = (int) (0.06338028169014084 * height);
		int register_img_padding_left = (int) (0.0421875 * width);
		int edit_padding_left = (int) (0.0328125 * width);
		int icon_img_width = (int) (0.034375 * width);
		int icon_img_height = (int) (0.02464788732394366 * height);
		int register_edit_padding_top = (int) (0.017605633802816902 * height);
		int register_edit_padding_left = (int) (0.025 * width);
		int register_btn_padding_top = (int) (0.03169014084507042 * height);
		int register_btn_height = (int) (0.05721830985915493 * height);
		
		linearlayout_phone_edit.getLayoutParams().height = register_phone_height;
		image_register_phone.getLayoutParams().width = icon_img_width;
		image_register_phone.getLayoutParams().height = icon_img_height;
		next_step.getLayoutParams().height = register_btn_height;
		
		linearlayout_register.setPadding(register_edit_padding_left,
				register_edit_padding_top, register_edit_padding_left, 0);
		linearlayout_phone_edit.setPadding(register_img_padding_left, 0, 0, 0);
		register_phone.setPadding(edit_padding_left, 0, 0, 0);
		linearlayout_nextstep_btn.setPadding(register_edit_padding_left,
				register_btn_padding_top, register_edit_padding_left, 0);
	}
	private void initview() {
		next_step = (TextView) findViewById(R.id.next_step);
		register_phone = (EditText) findViewById(R.id.register_phone);
		image_register_phone = (ImageView) findViewById(R.id.image_register_phone);
		linearlayout_register = (LinearLayout) findViewById(R.id.linearlayout_register);
		linearlayout_phone_edit = (LinearLayout) findViewById(R.id.linearlayout_phone_edit);
		linearlayout_nextstep_btn = (LinearLayout) findViewById(R.id.linearlayout_nextstep_btn);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		argee = (TextView) findViewById(R.id.argee);
		relate = (RelativeLayout) findViewById(R.id.relate);
		next_step.setOnClickListener(this);
		argee.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		// In password-recovery mode the relate layout is hidden; onClick and onResume read the
		// same preference, so the whole screen follows one mode.
		if(PreferenceUtils.getBoolean(getBaseContext(), "forgetpassword")){
			relate.setVisibility(View.GONE);
		}else{
			relate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The signature is the AES encryption of the "yyyyMMddHHmmss" timestamp, a "-", and the typed
	 * number; if encryption throws, the map is sent without a signature. userCode and phone both
	 * carry the field text at call time. A tag other than TAG or TAG2 sends nothing.
	 */
	private void RequestUri(int tag) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("timesTamp", date);
		map.put("userCode", register_phone.getText().toString());
		map.put("phone", register_phone.getText().toString());
		try {
			map.put("signature",AESOperator.encrypt(date+"-"+register_phone.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (tag) {
		case TAG:
			IRequest.get(TAG,"http://203.0.113.10:8080/dmf/appDMFLoginAction/sendCaptcha.do", map, this);
			break;
		case TAG2:
			IRequest.get(TAG2,"http://203.0.113.10:8080/dmf/appDMFLoginAction/sendCaptchaForgetpwd.do", map, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// Only responses with one of this screen's tags are handled. A status equal to Boolean
		// true opens code entry with the number as read from the field when the response arrives.
		// Any other status shows the server's msg text.
		if (tag.equals(TAG)|tag.equals(TAG2)) {
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				Intent intent = new Intent(this, VerifyCodeActivity.class);
				intent.putExtra("phone", register_phone.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Tells a failed request apart from a missing connection to choose the toast text.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle its own clicks before the views handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next_step:
			if (StringUtils
					.isEmpty(register_phone.getText().toString())) {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.phone_empty),
						Toast.LENGTH_SHORT).show();
			} else if(register_phone.getText().toString().length() != 11){
				Toast.makeText(getBaseContext(),
						"手机号码格式不正确!",
						Toast.LENGTH_SHORT).show();
			} else {
				if(PreferenceUtils.getBoolean(getBaseContext(), "forgetpassword")){
					RequestUri(TAG2);
				}else{
					// The agreement is required only when registering, not in password recovery.
					if(!isArgeeMent){
						T.showShort(this, "你还没有同意电蜜蜂注册协议");
						return;
					}
					RequestUri(TAG);
				}
			}
			break;
		case R.id.argee:
			startActivity(new Intent(this,AgreementDialogActivity.class));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Title and flags follow the same preference as initview and are set again each time the
		// screen returns to the foreground.
		if(PreferenceUtils.getBoolean(getBaseContext(), "forgetpassword")){
			initSecondStringTitle("密码找回", true,false);
		}else{
			initSecondStringTitle("注册", false,true);
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the static reference only when this instance is finishing and no newer instance
		// has replaced it, so a recreated screen keeps its own reference.
		if (currentActivity == this && isFinishing()) {
			currentActivity = null;
		}
		super.onDestroy();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			isArgeeMent = true;
		} else {
			isArgeeMent = false;
		}
	}
	
	
	

}
