/*
 * Lets a user join a group by entering a group code. onCreate inflates the layout, binds the views
 * and scales them from the width and height fields. Tapping join with a non-empty code sends a GET
 * request with the code, values read from preferences and a signed timestamp. The result comes
 * back to requestSuccess or requestError, matched by the tag, and the back button just closes the
 * screen.
 */
package com.cylelix.elecbee.company_center.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.dialog.LoadingDialog;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JoinGroupActivity extends BaseActivity implements View.OnClickListener,RequestListener{
	ImageButton back;
	RelativeLayout top;
	private TextView btn_join;
	/**
	 * Request tag passed to IRequest.get; requestSuccess compares the returned tag against it, so
	 * only this request's responses are handled.
	 */
	private final int TAG = 1;
	private EditText group_code;
	private RelativeLayout relativelayout_groupcode;
	private LinearLayout linearlayout_groupcode_edit,linearlayout_join_btn;
	private static String text;
	private LoadingDialog dialog;
	/**
	 * Set on each request so the timesTamp parameter and the signed text use the same 14-digit
	 * stamp.
	 */
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_manager);
		initViews();
	}
	private void initViews()
	{
		top = (RelativeLayout)findViewById(R.id.top);
		back = (ImageButton)findViewById(R.id.back);
		group_code = (EditText)findViewById(R.id.group_code);
		relativelayout_groupcode = (RelativeLayout)findViewById(R.id.relativelayout_groupcode);
		linearlayout_groupcode_edit = (LinearLayout)findViewById(R.id.linearlayout_groupcode_edit);
		linearlayout_join_btn = (LinearLayout)findViewById(R.id.linearlayout_join_btn);
		btn_join = (TextView)findViewById(R.id.btn_join);
		back.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		resizeViews();
	}
	/**
	 * Sizes are fixed fractions of width and height. For example, if width is 640, the back button
	 * becomes 60 by 60 and the side padding is 16.
	 */
	private void resizeViews()
	{
		int btn_width = (int)(width*0.09375);
		int btn_height = (int)(width*0.09375);
		int register_btn_height = (int)(height*0.05721830985915493);
		int groupcode_height = (int)(height*0.061619718309859156);
		int groupcode_padding_left = (int)(width*0.028125);
		int verifycode_phone_padding_left = (int)(width*0.025);
		int verifycode_edit_padding_top = (int)(width*0.040625);
		int verifycode_btn_padding_top = (int)(width*0.0546875);
		int join_btn_padding_left = (int)(width*0.0734375);
		// Only the existing layout params are changed in place, so these views must already have
		// params from the layout file.
		top.getLayoutParams().height = (int)(height*0.07922535211267606); 
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		relativelayout_groupcode.setPadding(verifycode_phone_padding_left, verifycode_edit_padding_top, verifycode_phone_padding_left, 0);
		linearlayout_groupcode_edit.getLayoutParams().height = groupcode_height;
		linearlayout_join_btn.setPadding(verifycode_phone_padding_left, verifycode_btn_padding_top, verifycode_phone_padding_left, 0);
		btn_join.getLayoutParams().height = register_btn_height;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_join:
			// Read before validation, so it is fetched even when the code turns out to be empty.
			String userId=PreferenceUtils.getString(JoinGroupActivity.this, "orgRelationId");
			text = group_code.getText().toString();
			// An empty code shows a tip and sends nothing; whitespace-only text is not empty and
			// is sent as is.
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.group_code_num_tip),
						Toast.LENGTH_LONG).show();
			} else {
				RequestUri(text,userId);
			}
			break;
		}
	}
	private void RequestUri(String code,String id){
		// The pattern "yyyyMMddHHmmss" yields a 14-digit local-time stamp with no separators.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");       
		date = sDateFormat.format(new Date());   

		Log.i("123", "哇哇哇哇哇"+id);
		// Every value except groupCode comes from stored preferences, so they must have been saved
		// earlier for the request to carry them.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userCode", PreferenceUtils.getString(JoinGroupActivity.this, "userCode"));
		map.put("groupCode", code);
		map.put("orgRelationId", id);
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(JoinGroupActivity.this, "roleId"));
		try {
			// signature is the AES-encrypted "timestamp-userCode"
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(JoinGroupActivity.this, "userCode")));
		} catch (Exception e) {
			// If encryption throws, the trace is printed and the request is still sent, just
			// without a signature key.
			e.printStackTrace();
		}
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/insertGroupEnt.do", map, this);
	}
	@Override
	public void requestSuccess(Object tag, String result) {
		// TAG is boxed to an Integer, so this matches when the tag handed back equals 1.
		if (tag.equals(TAG)) {
			Log.d("______________", result);
			// Calling equals with true compares against Boolean.TRUE, so it passes only when the
			// parsed status is that Boolean value.
			if (JsonUtils.getJsonValue(result, "status").equals(true)) {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(result, "msg").toString(),
						Toast.LENGTH_LONG).show();
				// The screen closes only on success; on failure it stays open so the user can edit
				// the code and retry.
				finish();
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(result, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void requestError(Object tag, VolleyError error) {
		// The failure message depends on current connectivity, not on the kind of error returned.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(),getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}
	}
}
