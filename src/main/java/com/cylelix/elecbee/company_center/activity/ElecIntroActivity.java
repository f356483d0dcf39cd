/*
 * Shows an introduction text fetched from the server beneath an icon, with a back button that
 * closes the screen. onCreate sizes the views and calls getIntro. Its callback parses the info
 * field into FAQ entries in contents and posts message 100, and the handler then shows the first
 * entry's content or a toast.
 */
package com.cylelix.elecbee.company_center.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.FAQ;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElecIntroActivity extends BaseActivity implements View.OnClickListener{

	ImageButton back;
	RelativeLayout top;
	View space1;
	
	LinearLayout rl;
	ImageView icon;
	TextView intro;


	/**
	 * Entries are only appended, never cleared; only the first is displayed.
	 */
	List<FAQ> contents = new ArrayList<FAQ>();
	String mesg = "";
	/**
	 * Set once the info field parses; the handler toasts only when this is false and contents is
	 * empty.
	 */
	boolean isSuccess =false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		initViews();
		getIntro();
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back= (ImageButton) findViewById(R.id.back);
		space1 = findViewById(R.id.space1);
		rl = (LinearLayout) findViewById(R.id.rl);
		icon = (ImageView) findViewById(R.id.icon);
		intro = (TextView) findViewById(R.id.intro);
		
		
		back.setOnClickListener(this);
		resizeViews();
	}
	
	private void resizeViews() {
		int btn_width = (int) (width * 75 / 800.0);// 返回按钮
		int btn_height = (int) (width * 75 / 800.0);
		int padding = (int) (width * 15 / 640.0);
		// With width 640, padding is 15, so rl gets a top padding of 60; heights use fixed
		// fractions of height.
		top.getLayoutParams().height = (int) (0.07922535211267606 * height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		space1.getLayoutParams().height = (int) (0.02640845070422535 * height);
		icon.getLayoutParams().width = (int) (width * 126 / 640.0);
		icon.getLayoutParams().height = (int) (width * 126 / 640.0);
		rl.setPadding(padding, 4*padding, padding, 0);
		top.setPadding(padding, 0, 0, 0);
		intro.setPadding(0, padding, 0, 0);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ElecIntroActivity.this.finish();
			break;
		}
	}

	/*
	 * 获取使用帮助信息
	 */
	private void getIntro() {
		Map<String, Object> params = APIAuthorUtil.getParams(ElecIntroActivity.this);
		// The request always sends type "0".
		params.put("type", "0");
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appDMFLoginAction/queryUseHelpInfo.do", params,
				new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String result) {
						Map<?, ?> map = JsonUtils.jsonToMap(result);
						String str = "";
						// The info field is extracted as a string for Gson; if parsing throws,
						// contents and isSuccess stay unchanged.
						str = FormatJSON.format(result,"info");
						for (Object key : map.keySet()) {
							// 获取帮助信息成功
							if (key.equals("info")) {
								try {
									List<FAQ> FAQ_list = new ArrayList<FAQ>();
									Gson gson = new Gson();
									FAQ_list = gson.fromJson(str,
											new TypeToken<List<FAQ>>() {
											}.getType());
									contents.addAll(FAQ_list);
									isSuccess = true;
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							// Message 100 is sent only here or from the error path, so the text
							// updates only when the response carries msg.
							if (key.equals("msg")) {
								mesg = map.get(key).toString();
								handler.sendEmptyMessage(100);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError error) {
						mesg = "网络连接失败，请稍后重试";
						handler.sendEmptyMessage(100);
					}
				});
	}
	
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Loaded content takes precedence over any message; an empty list after a
				// successful parse shows neither text nor toast.
				if (contents.size() > 0) {
					intro.setText(contents.get(0).getwContent());
				} else if (!isSuccess) {
					// The server's msg is shown when present, otherwise a generic failure text.
					Toast.makeText(ElecIntroActivity.this, mesg.length() > 0 ? mesg : "获取信息失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});

	

}
