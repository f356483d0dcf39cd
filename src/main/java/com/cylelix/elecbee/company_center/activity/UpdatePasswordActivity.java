/*
 * Lets the signed-in user change the login password after confirming a verification code requested
 * for the phone number stored under the "userCode" preference. Clicks arrive in onClick: the
 * resend button posts a code request, while save first checks the three fields, then posts the
 * code check and, only if that succeeds, the password change. Each network callback stores a
 * message in mesg and a success flag in a field, then posts a numbered message to handler, which
 * reads the flag and clears it. A successful change opens the login screen and finishes this
 * activity and three others.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

/**
 * @Title: UpdatePasswordActivity.java
 * @Description: 修改登录密码
 */

public class UpdatePasswordActivity extends BaseActivity{
	RelativeLayout top;
	ImageButton back;
	TextView phone;
	RelativeLayout code_rl;
	RelativeLayout repeat_pwd_rl;
	EditText verify_code;
	EditText old_pwd;
	EditText new_pwd;
	Button resend;
	TextView seconds;
	View space;
	View top_space;
	Button save;
	View v_space1;
	View v_space2;
	View v_space3;
	ImageView eye;
	
	/**
	 * Seconds left in the resend countdown; written by the timer thread in countDown and passed to
	 * handler as arg1.
	 */
	int count;
	/**
	 * Success flags that the network callbacks only ever set to true; handler reads each one for
	 * its code (100, 3, 4) and clears it, so a later failed reply is not read as success.
	 */
	boolean isSendSuccess = false;
	/**
	 * Text for the next toast: a hint from checkValues, the server's "msg" value, or the
	 * request_failed string after a network error.
	 */
	String mesg = "";
	boolean isCheckSuccess = false;
	boolean isResetSuccess = false;
	/**
	 * True while the new-password field shows plain text; flipped on each eye click.
	 */
	boolean isPassword = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_password);
		this.initViews();
	}
	/**
	 * 初始化布局
	 */
	private void initViews(){
		this.top = (RelativeLayout) this.findViewById(R.id.top);
		this.back = (ImageButton) this.findViewById(R.id.back);
		this.phone = (TextView) this.findViewById(R.id.phone);
		this.code_rl = (RelativeLayout) this.findViewById(R.id.code_rl);
		this.repeat_pwd_rl = (RelativeLayout) this.findViewById(R.id.repeat_pwd_rl);
		this.verify_code = (EditText) this.findViewById(R.id.verify_code);
		this.old_pwd = (EditText) this.findViewById(R.id.old_pwd);
		this.new_pwd = (EditText) this.findViewById(R.id.new_pwd);
		this.resend = (Button) this.findViewById(R.id.resend_code);
		this.seconds = (TextView) this.findViewById(R.id.seconds);
		this.eye = (ImageView) this.findViewById(R.id.eye);
		this.space = (View) this.findViewById(R.id.space);
		this.top_space = (View) this.findViewById(R.id.top_space);
		this.save = (Button) this.findViewById(R.id.save);
		this.v_space2 = (View) this.findViewById(R.id.v_space2);
		this.v_space3 = (View) this.findViewById(R.id.v_space3);
		
		this.back.setOnClickListener(this);
		this.save.setOnClickListener(this);
		this.resend.setOnClickListener(this);
		this.eye.setOnClickListener(this);
		// The stored user code is shown as the phone number and is later sent as both "phone" and
		// "userCode".
		this.phone.setText(PreferenceUtils.getString(this, "userCode"));
		// Runs after every view is found, because it writes their layout params.
		this.resizeViews();
	}
	/**
	 * 设置尺寸，布局更改
	 */
	private void resizeViews(){		
		// Sizes are fractions of the inherited screen width and height; e.g. width 1080 gives 1080
		// × 0.09375 = 101 px for the back button and 1080 × 0.125 = 135 px for each input.
		int btn_width = (int) (this.width * 0.09375);
		int btn_height = (int) (this.width * 0.09375);
		int padding = (int) (this.width * 0.0234375);
		int input_height = (int) (this.width * 0.125);
		this.top.setPadding(padding, 0, 0, 0);
		this.top.getLayoutParams().height = (int) (this.height * 0.07922535211267606);
		this.back.getLayoutParams().width = btn_width;
		this.back.getLayoutParams().height = btn_height;
		
		this.verify_code.getLayoutParams().height = input_height;
		this.old_pwd.getLayoutParams().height = input_height;
		this.new_pwd.getLayoutParams().height = input_height;
		this.save.getLayoutParams().height = (int) (this.width * 0.09375);
		this.save.getLayoutParams().width = (int) (this.width * 0.2890625);
		this.eye.getLayoutParams().width = (int) (this.width * 0.078125);
		this.eye.getLayoutParams().height = (int) ((this.width * 0.046875));
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		case R.id.save:
			// Nothing is sent while any field is empty; the server check and the password change
			// then follow through handler messages 3 and 4.
			if(this.checkValues()){
				this.checkVerifyCode();
			}
			else{
				Toast.makeText(this, mesg, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.resend_code:
			this.sendVerifyCode();
			break;
		case R.id.eye:
			// Only the new-password field changes its input type, and the icon changes with it.
			if (!isPassword) {
				this.new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//明文
				this.eye.setBackgroundResource(R.drawable.ic_psd);
			} else {
				this.new_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);//暗文
				this.eye.setBackgroundResource(R.drawable.ic_psd_hide);
			}
			isPassword = !isPassword;
			// Puts the cursor back at the end of any typed text after the input type changes.
			String n_p = new_pwd.getText().toString();
			if (!TextUtils.isEmpty(n_p)) {
				this.new_pwd.setSelection(n_p.length());
			}
			break;
		default: break;
		}
	}
	/**
	 * 检查输入的值是否为空
	 * @return
	 */
	private boolean checkValues(){
		// Fields are checked in the order code, old password, new password; the first empty one
		// sets mesg and stops, so only one hint shows at a time.
		String code = this.verify_code.getText().toString();
		String o_pwd = this.old_pwd.getText().toString();
		String n_pwd = this.new_pwd.getText().toString();
		if(TextUtils.isEmpty(code)){
			this.mesg = this.getResources().getString(R.string.code_hint);
			return false;
		}
		if(TextUtils.isEmpty(o_pwd)){
			this.mesg = this.getResources().getString(R.string.input_old_pwd);
			return false;
		}
		if(TextUtils.isEmpty(n_pwd)){
			this.mesg = this.getResources().getString(R.string.input_new_password);
			return false;
		}
		return true;
	}
	/**
	 * 发送验证码
	 */
	private void sendVerifyCode(){
		// APIAuthorUtil supplies the base parameters and the phone number is added; the reply
		// reaches handler as message 100.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("phone", this.phone.getText().toString());
		IRequest.post(Constants.TAG, "http://203.0.113.1:8080/dmf/appDMFLoginAction/sendCaptchaForgetpwd.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				Set<?> keys = values.keySet();
				// handler is posted only when the reply carries a "msg" key.
				for(Object key : keys){
					if(key.equals("status")){
						if(Boolean.parseBoolean(values.get(key).toString())){
							
							isSendSuccess = true;
						}
					}
					if(key.equals("msg")){
						mesg = values.get(key).toString();
						handler.sendEmptyMessage(100);
					}
				}
			}

			@Override
			public void requestError(Object tag, VolleyError error) {
				// A network failure uses the same message code as a server reply, with
				// isSendSuccess left false so the handler shows the toast.
				mesg = getResources().getString(R.string.request_failed);
				handler.sendEmptyMessage(100);
			}
			
		});
		
	}
	/**
	 * 检查驗證碼是否正確
	 */
	private void checkVerifyCode(){
		// Sends the phone number with the typed code as "sRand"; the reply is handled as message
		// 3, which calls updatePassword on success.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("phone", this.phone.getText().toString());
		params.put("sRand", this.verify_code.getText().toString());
		IRequest.post(Constants.TAG, "http://203.0.113.1:8080/dmf/appDMFLoginAction/validateCaptcha.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				Set<?> keys = values.keySet();
				for(Object key : keys){
					if(key.equals("status")){
						if(Boolean.parseBoolean(values.get(key).toString())){
							
							isCheckSuccess = true;
						}
					}
					if(key.equals("msg")){
						mesg = values.get(key).toString();
						handler.sendEmptyMessage(3);
					}
				}
				
			}

			@Override
			public void requestError(Object tag, VolleyError error) {
				mesg = getResources().getString(R.string.request_failed);
				handler.sendEmptyMessage(3);
			}
			
		});
	}
	
	/**
	 * Created during activity construction, so it handles messages from the timer thread and the
	 * network callbacks on that thread's looper; codes are 1 countdown tick, 2 countdown done, 100
	 * code sent, 3 code checked, 4 password changed.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 carries count, e.g. "60S" on the first tick.
				seconds.setText(msg.arg1+"S");
				break;
			case 2:
				seconds.setVisibility(View.GONE);
				resend.setVisibility(View.VISIBLE);
				break;
			case 100:
				// On success the resend button is hidden and the seconds label takes its place
				// until message 2 brings the button back.
				if(isSendSuccess){
					resend.setVisibility(View.GONE);
					countDown();
					seconds.setVisibility(View.VISIBLE);
					
				}else{
					Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				}
				isSendSuccess = false;
				break;
			case 3:
				if(isCheckSuccess){
					updatePassword();
				}
				else{
					Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				}
				isCheckSuccess = false;
				break;
			case 4:
				if(isResetSuccess){
					// Opens the login screen and finishes the activities held in the static
					// currentActivity fields of MainActivity, SettingsActivity and
					// SafetyAndAccountActivity, along with this one.
					UpdatePasswordActivity.this.startActivity(new Intent(UpdatePasswordActivity.this, LoginActivity.class));
					MainActivity.currentActivity.finish();
					SettingsActivity.currentActivity.finish();
					SafetyAndAccountActivity.currentActivity.finish();
					UpdatePasswordActivity.this.finish();
				}
				else{
					Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				}
				isResetSuccess = false;
				break;
			default: break;
			}
			return false;
		}
	});
	/**
	 * 倒计时
	 */
	private void countDown(){
		// The task first runs one second after scheduling and then every second: it posts 60, 59 …
		// 1, and on the 61st run, with count at 0, cancels the timer and posts message 2, so the
		// resend button returns about 61 seconds after the code was sent.
		this.count = 60;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(count == 0){
					timer.cancel();
					handler.sendEmptyMessage(2);
				}
				else{
					handler.obtainMessage(1, count, 0).sendToTarget();
					// Decremented after the message is built, since arg1 already holds the value
					// to show.
					count--;
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	/**
	 * 更新密碼
	 */
	private void updatePassword(){
		// The stored user code, the new password, and the old one as "password" go in one request;
		// the reply is handled as message 4.
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("userCode", this.phone.getText().toString());
		params.put("newPassword", this.new_pwd.getText().toString());
		params.put("password", this.old_pwd.getText().toString());
		IRequest.post(Constants.TAG, "http://203.0.113.1:8080/dmf/appDMFLoginAction/passwordReset.do", params, new RequestListener() {
			@Override
			public void requestSuccess(Object tag, String json) {
				Map<?, ?> values = JsonUtils.jsonToMap(json);
				Set<?> keys = values.keySet();
				for(Object key : keys){
					if(key.equals("status")){
						if(Boolean.parseBoolean(values.get(key).toString())){
							
							isResetSuccess = true;
						}
					}
					if(key.equals("msg")){
						mesg = values.get(key).toString();
						handler.sendEmptyMessage(4);
					}
				}
			}

			@Override
			public void requestError(Object tag, VolleyError error) {
				mesg = getResources().getString(R.string.request_failed);
				handler.sendEmptyMessage(4);
			}
			
		});
	}
}
