/*
 * Lets a logged-in user delete their account after re-entering the login password, which is
 * compared on the device with the password kept in preferences. Requesting a code disables the
 * code button, starts a 60-second CountTimer and sends a GET. Confirming sends a POST with the
 * password and the typed code. Both requests carry a timestamp and an AES signature, and both
 * report back through requestSuccess and requestError, which tell them apart by the TAG and TAG1
 * values. A successful delete removes the user's local files, clears preferences and closes the
 * other account screens through their static currentActivity fields before opening the login
 * screen.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.MethodUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeleteUserActivity extends BaseActivity implements View.OnClickListener,RequestListener{
	private ImageButton image_back;
	private ImageView imageView1;
	private RelativeLayout top;
	private CountTimer timer;
	private TextView current_phone;
	private EditText login_pws;
	private EditText delete_code;
	private Button get_verify_code;
	private TextView confim_delete;
	/**
	 * These two values are the only way the shared callbacks tell the code request from the delete
	 * request, so they must differ.
	 */
	private final int TAG=10;
	private final int TAG1=20;
	//实现时间的简单格式化
	private SimpleDateFormat sDateFormat=null;
	//记录时间，用于生成签名
	private String date=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_user);
		//初始化控件
		initView();
		initData();
		resizeViews();
	}

	public void initView() {
		top = (RelativeLayout) findViewById(R.id.top);
		image_back = (ImageButton) findViewById(R.id.image_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		current_phone = (TextView) findViewById(R.id.current_phone);
		login_pws = (EditText) findViewById(R.id.login_pws);
		delete_code = (EditText) findViewById(R.id.delete_code);
		get_verify_code = (Button) findViewById(R.id.get_verify_code);
		confim_delete = (TextView) findViewById(R.id.confim_delete);
		
		image_back.setOnClickListener(this);
		get_verify_code.setOnClickListener(this);
		confim_delete.setOnClickListener(this);
		
		// The "userCode" preference shown here is read back from this view as both userCode and
		// phone in each request.
		current_phone.setText(PreferenceUtils.getString(this, "userCode"));
	}

	private void resizeViews()

	{
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);

		image_back.getLayoutParams().width = btn_width;
		image_back.getLayoutParams().height = btn_height;
		
	}


	public void initData() {
		//初始化验证码倒计时
		timer = new CountTimer(60*1000, 1000);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from writing to the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			onBackPressed();
			break;
		case R.id.get_verify_code:
			if(TextUtils.isEmpty(login_pws.getText().toString())){
				T.showShort(DeleteUserActivity.this, "请输入用户登录密码！");
			}else{
				if(login_pws.getText().toString().equals(PreferenceUtils.getString(DeleteUserActivity.this, "password"))){
					// The button is disabled before the countdown starts so a second tap cannot
					// send another code. Only onFinish enables it again.
					get_verify_code.setEnabled(false);

					//启动倒计时
					timer.start();
					RequestUri();//获取验证码网络请求
				}else{
					T.showShort(DeleteUserActivity.this, "请输入正确的登录密码！");
				}
			}
			break;
		case R.id.confim_delete:
			if(TextUtils.isEmpty(login_pws.getText().toString())){
				T.showShort(DeleteUserActivity.this, "请输入用户登录密码！");
			}else if(TextUtils.isEmpty(delete_code.getText().toString())){
				T.showShort(DeleteUserActivity.this, "请输入验证码！");
				
			}else if(!login_pws.getText().toString().equals(PreferenceUtils.getString(DeleteUserActivity.this, "password"))){
				T.showShort(DeleteUserActivity.this, "请输入正确的登录密码！");
			}else{
				RequestUri1();//确定删除的网络请求
			}
			break;
		default:
			break;
		}
	}


	//简单倒计时内部类
	class CountTimer extends CountDownTimer
	{

		public CountTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division drops the remainder. For example, 59,400 ms left shows "59s".
			get_verify_code.setText(millisUntilFinished/1000 + "s");
		}

		@Override
		public void onFinish()
		{
			get_verify_code.setEnabled(true);
			get_verify_code.setText("获取验证码");

		}

	}
	
	private void RequestUri() {
		sDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		// The same 14-digit local time string goes into timesTamp and into the signature input, so
		// both fields describe one moment.
		date=sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("timesTamp", date);
		map.put("userCode", current_phone.getText().toString());
		map.put("phone", current_phone.getText().toString());
		try {
			// If encryption throws, the map has no signature entry, but the request below is still
			// sent.
			map.put("signature", AESOperator.encrypt(date+"-"+current_phone.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/sendCaptchaForgetpwd.do", map, this);
	}

	private void RequestUri1() {
		sDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		date=sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("timesTamp", date);
		map.put("userCode", current_phone.getText().toString());
		map.put("passWord", login_pws.getText().toString());
		map.put("sRand", delete_code.getText().toString());
		map.put("userId", PreferenceUtils.getString(this, "userId"));
		map.put("orgRelationId", PreferenceUtils.getString(this, "orgRelationId"));
		try {
			map.put("signature", AESOperator.encrypt(date+"-"+current_phone.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.post(TAG1, "http://203.0.113.10:8080/dmf/appDMFLoginAction/deleteUserInfo.do", map, this);	

	}		

	@Override
	public void requestSuccess(Object tag, String value){
		// TAG is autoboxed to Integer for equals, so a callback matches only when tag is an
		// Integer of the same value. Likewise, status matches only a Boolean true, not the string
		// "true".
		if(tag.equals(TAG)){
			Object status=JsonUtils.getJsonValue(value, "status");
			if(status.equals(true)){
				T.showShort(DeleteUserActivity.this, "发送成功！");
			}else{
				T.showShort(DeleteUserActivity.this, JsonUtils.getJsonValue(value, "msg").toString());
			}
		}else if(tag.equals(TAG1)){
			Object status=JsonUtils.getJsonValue(value, "status");
			if(status.equals(true)){
				//删除对应文件夹中的文件
				MethodUtils.delAllFile(MyApplication.SAVE_FILE_PATH+File.separator+PreferenceUtils.getString(DeleteUserActivity.this, "userId"));
				
				T.showShort(DeleteUserActivity.this, "删除成功！");
				
				startActivity(new Intent(this,LoginActivity.class));
				//清除缓存中的自动登录
				PreferenceUtils.clear(this);
				//关闭该页面
				MainActivity.currentActivity.finish();
				SettingsActivity.currentActivity.finish();
				SafetyAndAccountActivity.currentActivity.finish();
				finish();	
				
			}else{
				T.showShort(DeleteUserActivity.this, JsonUtils.getJsonValue(value, "msg").toString());
			}
		}
		
	}

	@Override
	public void requestError(Object tag, VolleyError error){
		// The message depends on AndroidUtils.isNetWork: request_failed when a network is present,
		// isNetWork otherwise. A duration of 0 is Toast.LENGTH_SHORT.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(this.getBaseContext(),
					this.getResources().getString(R.string.request_failed),
					0).show();
		} else {
			Toast.makeText(this.getBaseContext(),
					this.getResources().getString(R.string.isNetWork),
					0).show();
		}		
	}

}
