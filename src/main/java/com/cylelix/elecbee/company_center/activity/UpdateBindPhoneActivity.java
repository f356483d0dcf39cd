/*
 * Starts the change of a bound phone number. It shows the current number from preferences, and
 * pressing the next-step button posts the typed new number to request a captcha. The reply is
 * handed to a Handler through the isSendSuccess and mesg fields. The Handler either shows the
 * message or opens CheckPhoneActivity with the new number. A static field exposes the live
 * instance to other screens.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.util.Map;

public class UpdateBindPhoneActivity extends BaseActivity {

	RelativeLayout top;
	ImageButton back;
	ImageView phone_icon;
	TextView phone;
	EditText new_phone;
	View space, top_space;
	Button next_step;
	/**
	 * Set by the network callback and read and reset by the Handler, so each reply is judged by
	 * itself.
	 */
	boolean isSendSuccess = false;
	String mesg = "";

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Only failures are toasted. On success, the server message is not shown.
				if (!isSendSuccess) {
					Toast.makeText(getApplicationContext(), mesg,
							Toast.LENGTH_SHORT).show();
				} else {
					// 验证码发送成功，进入验证手机界面
					Intent i = new Intent(UpdateBindPhoneActivity.this,
							CheckPhoneActivity.class);
					// The number is read from the field when the reply arrives, so an edit made
					// while the request is pending is what gets passed on.
					i.putExtra("phone", new_phone.getText().toString());
					startActivity(i);
				}
				isSendSuccess = false;
				break;
			}
			return false;
		}
	});
	/**
	 * Set in onCreate to the newest instance and cleared in onDestroy only when that same instance
	 * is finishing.
	 */
	public static UpdateBindPhoneActivity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone);
		currentActivity = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// If a newer instance has replaced the reference, it is left alone. A destroy that is not
		// a finish, such as a recreation, also keeps it.
		if (currentActivity == this && isFinishing()) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		phone_icon = (ImageView) findViewById(R.id.phone_icon);
		phone = (TextView) findViewById(R.id.phone);
		new_phone = (EditText) findViewById(R.id.new_phone);
		space = (View) findViewById(R.id.space);
		top_space = (View) findViewById(R.id.top_space);
		next_step = (Button) findViewById(R.id.next_step);

		back.setOnClickListener(this);
		next_step.setOnClickListener(this);
		// The shown current number comes from the "userCode" preference.
		phone.setText(PreferenceUtils.getString(this, "userCode"));
		resizeViews();
	}

	private void resizeViews() {
		// Sized as fractions of the screen, the same way as the other update screen. For example,
		// a 640-pixel width gives a 530-pixel new-number field.
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);
		int padding = (int) (width * 0.0234375);
		top.getLayoutParams().height = (int) (height * 0.07922535211267606);
		space.getLayoutParams().height = (int) (height * 0.03961267605633803);
		top_space.getLayoutParams().height = (int) (height * 0.030809859154929578);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		phone_icon.getLayoutParams().width = (int) (width * 0.26953125);
		phone_icon.getLayoutParams().height = (int) (width * 0.26953125);
		new_phone.getLayoutParams().width = (int) (width * 0.828125);
		new_phone.getLayoutParams().height = (int) (width * 0.125);
		next_step.getLayoutParams().height = (int) (width * 0.1015625);
		next_step.getLayoutParams().width = (int) (width * 0.2890625);
		phone.setPadding(0, padding * 2, 0, padding * 2);
		top.setPadding(padding, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next_step:
			send_sms();
			break;
		}

	}

	private void send_sms() {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		// The typed number is sent as it is, without trimming.
		params.put("phone", new_phone.getText().toString());
		IRequest.post(Constants.TAG,
				"http://203.0.113.10:8080/dmf/appDMFLoginAction/sendCaptcha.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						Map<?, ?> values = JsonUtils.jsonToMap(json);
						for (Object key : values.keySet()) {
							// As in UpdateActivity, only a status of "true" counts as sent, and
							// the Handler is notified only when a "msg" key is present.
							if (key.equals("status")) {
								if (Boolean.parseBoolean(values.get(key)
										.toString())) {
									isSendSuccess = true;
								}
							}
							if (key.equals("msg")) {
								mesg = values.get(key).toString();
								handler.sendEmptyMessage(100);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						// Forces failure and sets a fixed failure message, so the Handler toasts
						// it instead of opening the next screen.
						isSendSuccess = false;
						mesg = "验证码发送失败，请检查网络";
						handler.sendEmptyMessage(100);
					}
				});

	}
}
