/*
 * Confirms a new bound phone number with a verification code and then saves that number to the
 * user's account. The number arrives as the "phone" intent extra and is shown on screen, and
 * tapping the go_on button posts it with the typed code to a validation endpoint. Both network
 * callbacks hand their outcome to the handler through the shared fields mesg, isCheckSuccess and
 * isUpdateSuccess. Message 100 ends the check and, only on success, starts update_phone. Message
 * 101 ends the update and, on success, sends the user back to login.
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
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.util.Map;

import org.apache.http.util.TextUtils;

@SuppressWarnings("deprecation")
public class CheckPhoneActivity extends BaseActivity {

	RelativeLayout top;
	ImageButton back;
	
	ImageView phone_icon;
	
	TextView phone;
	EditText verify_code;
	
	View space,top_space;
	
	Button next_step;
	
	/**
	 * Holds the intent extra; it is null when the extra is missing, and update_phone sends it as
	 * the new number.
	 */
	String phone_num="";
	
	/**
	 * Network callbacks set these, and the handler reads them and then sets them back to false, so
	 * a retry starts from a failed state.
	 */
	boolean  isCheckSuccess=false,isUpdateSuccess=false;
	
	/**
	 * Text to toast on failure: either the server's "msg" value or the request_failed string when
	 * the request itself fails.
	 */
	String mesg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_phone);
		phone_num=getIntent().getStringExtra("phone");
		initViews();
	}
	private void initViews()
	{
		top=(RelativeLayout) findViewById(R.id.top);
		back=(ImageButton) findViewById(R.id.back);
		phone_icon=(ImageView) findViewById(R.id.phone_icon);
		phone=(TextView) findViewById(R.id.phone);
		verify_code=(EditText) findViewById(R.id.verify_code);
		space=findViewById(R.id.space);
		top_space=findViewById(R.id.top_space);
		next_step=(Button) findViewById(R.id.go_on);
		
		back.setOnClickListener(this);
		next_step.setOnClickListener(this);
		
		// Guards against a missing or empty extra, leaving the layout's default text in the
		// TextView.
		if(!TextUtils.isEmpty(phone_num))
			phone.setText(phone_num);
		
		// Must run after the views are looked up, because it writes directly into their existing
		// layout params.
		resizeViews();
	}
	private void resizeViews()
	{
		// Every size here is a fixed fraction of the width and height inherited from BaseActivity,
		// so the layout scales with the screen.
		int btn_width=(int) (0.09375*width);
		int btn_height=(int) (0.09375*width);
		int padding=(int) (0.0234375*width);
		top.getLayoutParams().height=(int) (0.07922535211267606*height);
		space.getLayoutParams().height=(int) (0.03961267605633803*height);
		top_space.getLayoutParams().height=(int) (0.030809859154929578*height);
		back.getLayoutParams().width=btn_width;
		back.getLayoutParams().height=btn_height;
		phone_icon.getLayoutParams().width=(int) (width*0.26953125);
		phone_icon.getLayoutParams().height=(int) (width*0.26953125);
		
		verify_code.getLayoutParams().width=(int) (0.828125*width);
		verify_code.getLayoutParams().height=(int) (0.125*width);
		next_step.getLayoutParams().height=(int) (0.1015625*width);
		next_step.getLayoutParams().width=(int) (0.2890625*width);
		
		phone.setPadding(0, padding*2, 0, padding*2);
		top.setPadding(padding, 0, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.go_on:
			check_verify_code();
			break;
		default:
			break;
		}
	}

	/**
	 * Both network flows report here: what 100 ends the verification request and what 101 ends the
	 * update request. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if(isCheckSuccess)
				{
					update_phone();
				}
				else
				{

					Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				}
				// Reset whichever branch ran, so a stale true cannot skip a later failed check.
				isCheckSuccess = false;
				break;
			case 101:
				if(isUpdateSuccess){
					// Records the change in preferences before the login screen starts.
					PreferenceUtils.setBoolean(CheckPhoneActivity.this, "isChanged", true);
					startActivity(new Intent(CheckPhoneActivity.this,LoginActivity.class));
					// Closes the earlier screens through their static currentActivity references,
					// so only the login screen stays on the stack.
					MainActivity.currentActivity.finish();
					SettingsActivity.currentActivity.finish();
					SafetyAndAccountActivity.currentActivity.finish();
					UpdateBindPhoneActivity.currentActivity.finish();
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				}
				isUpdateSuccess = false;
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Strips spaces from the shown number and from the typed code before sending them, so a number
	 * displayed with spaces is sent as digits only.
	 */
	private void check_verify_code()
	{
		 Map<String, Object> params = APIAuthorUtil.getParams(this);
		
        params.put("phone", phone.getText().toString().replaceAll(" ", ""));
        params.put("sRand", verify_code.getText().toString().replaceAll(" ", ""));

     // 发起网络请求
        IRequest.post(Constants.TAG,
                "http://203.0.113.10:8080/dmf/appDMFLoginAction/validateCaptcha.do", params,
                new RequestListener() {

                    @Override
                    public void requestError(Object tag, VolleyError e) {
                        // Only mesg is set here and isCheckSuccess stays false, so the handler
                        // shows this text as a toast.
                        mesg = getString(R.string.request_failed);
                        handler.sendEmptyMessage(100);
                    }

                    @Override
                    public void requestSuccess(Object tag, String result) {
                        Map<?, ?> map = JsonUtils.jsonToMap(result);
                        // Scans the response keys. A true "status" sets the success flag, and a
                        // "msg" key both stores the text and notifies the handler.
                        for(Object key : map.keySet())
                        {
                            if(key.equals("status"))
                            {

                            	
                                if(Boolean.parseBoolean(map.get(key).toString()))
                                {
                                	isCheckSuccess=true;
                                }
                            }
                            if(key.equals("msg"))
                            {
                            	mesg=map.get(key).toString();
                            	// The handler is notified only when the response contains "msg",
                            	// so a reply without it leaves the screen unchanged.
                            	handler.sendEmptyMessage(100);
                            }
                        }

                    }

                });
	}
	
	/**
	 * Runs only after a successful check. It sends the stored userId and phone_num rather than the
	 * on-screen text.
	 */
	private void update_phone()
	{
		 Map<String, Object> params = APIAuthorUtil.getParams(this);
			
	        params.put("userId", PreferenceUtils.getString(this, "userId"));
	        params.put("phone", phone_num);

	     // 发起网络请求
	        IRequest.post(Constants.TAG,
	                "http://203.0.113.10:8080/dmf/appDMFLoginAction/updateUserInfoByPhone.do", params,
	                new RequestListener() {

	                    @Override
	                    public void requestError(Object tag, VolleyError e) {
	                        // As with the check request, a failed call leaves isUpdateSuccess
	                        // false, so message 101 only toasts this text.
	                        mesg = getString(R.string.request_failed);
	                        handler.sendEmptyMessage(101);
	                    }

	                    @Override
	                    public void requestSuccess(Object tag, String result) {
	                        Map<?, ?> map = JsonUtils.jsonToMap(result);
	                        for(Object key : map.keySet())
	                        {
	                            if(key.equals("status"))
	                            {

	                            	
	                                if(Boolean.parseBoolean(map.get(key).toString()))
	                                {
	                                	isUpdateSuccess=true;
	                                }
	                            }
	                            if(key.equals("msg"))
	                            {
	                            	mesg=map.get(key).toString();
	                            	// As with the check, message 101 is sent only for a "msg" key,
	                            	// and isUpdateSuccess stays false unless "status" parses as
	                            	// true.
	                            	handler.sendEmptyMessage(101);
	                            }
	                        }

	                    }

	                });
	}
}
