/*
 * Collects a company's total electricity use and total electricity bill, checks both against a
 * number format, and sends them to a comparison service with the stored enterprise id and a signed
 * timestamp. The header text comes from the launching Intent. Its isback extra decides whether a
 * back button is shown and whether the existing MainActivity is closed after a successful reply. A
 * successful reply opens MainActivity with the two typed values as extras. The skip button either
 * opens MainActivity or just closes this screen, depending on the stored industryCode and on
 * isback.
 */
package com.cylelix.elecbee.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.QueryThanElectricity;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.StringUtils;
import com.cylelix.elecbee.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ComEleFeesActivity extends BaseActivity implements RequestListener{

	private TextView tv_compare_elecharge;//提交 
	private TextView tv_skip;//跳过
	private EditText et_total_electric_charge;//总电费
	private EditText et_total_ele;//总电量
	private TextView tv_title;
	private ImageView back;//返回键
	
	private TextView company_name;//所在公司名称
	private TextView industry_name;//所在行业名
	private TextView industryAvgBill;//电费均值
	
	private Intent it;
	/**
	 * Compiled in onCreate and read only by onClick to check both inputs.
	 */
	Pattern pattern;
	
	private SimpleDateFormat sDateFormat;
	private String date;
	/**
	 * Tag passed with the one request this screen sends; requestSuccess acts only on replies
	 * carrying this value.
	 */
	private final int TAG=10;
	private ArrayList<QueryThanElectricity> queryThanElectricities;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparefees);
		// Stored before initView, because initView reads the header extras from it.
		it=getIntent();
		initView();
		resizeViews();
		// Matches one or more digits, optionally followed by a dot and more digits: "12", "12."
		// and "0.5" match, while ".5", "-3" and "1e3" do not.
		pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
	}
	
	/**
	 * 设置控件宽和高
	 */
	private void resizeViews() {
		final int width=MyApplication.screenWidth;
		final int height=MyApplication.screenHeight;
	
		// Sizes are fractions of the screen: on a 640 x 1136 screen the back button becomes 70 x
		// 70 pixels.
		final int img_back_width=(int) (0.109375*width);//返回键的宽
		final int img_back_height=(int) (0.061619718309859156*height);
		
		back.getLayoutParams().width=img_back_width;
		back.getLayoutParams().height=img_back_height;
		
	}

	private void initView() {

		et_total_ele=(EditText) findViewById(R.id.et_total_ele);
		et_total_electric_charge=(EditText) findViewById(R.id.et_total_electric_charge);
		
		tv_compare_elecharge=(TextView) findViewById(R.id.tv_compare_elecharge);
		tv_skip=(TextView) findViewById(R.id.tv_skip);
		tv_title=(TextView) findViewById(R.id.title);
		
		industryAvgBill=(TextView) findViewById(R.id.industryAvgBill);
		industry_name=(TextView) findViewById(R.id.industry_name);
		company_name=(TextView) findViewById(R.id.company_name);
		back=(ImageView) findViewById(R.id.back_img);
		// The launching Intent has to carry an isback string extra; "0" hides the back button, and
		// any other value shows it.
		if(getIntent().getStringExtra("isback").equals("0")){
			
			back.setVisibility(View.GONE);
		}else{
			
			back.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		tv_compare_elecharge.setOnClickListener(this);
		tv_skip.setOnClickListener(this);

		tv_title.setText("比电费");
		company_name.setText(it.getStringExtra("entName"));
		industry_name.setText(it.getStringExtra("industryName"));
		industryAvgBill.setText(it.getStringExtra("industryAvgBill"));
		
	}
	@Override
	public void requestSuccess(Object tag, String json) {
		// The tag arrives as an Object, so this compares it with the boxed Integer 10.
		if(tag.equals(TAG)){
			// The JSON status has to equal Boolean true; any other value shows the server's msg
			// text instead.
			if(JsonUtils.getJsonValue(json, "status").equals(true)){
				try {
					JSONObject object=new JSONObject(json);
					JSONArray array=object.getJSONArray("info");
					// If parsing fails, the trace is printed and navigation to MainActivity still
					// goes ahead below.
					queryThanElectricities=JsonUtils.getArray(array.toString(), QueryThanElectricity.class);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(getBaseContext(), MainActivity.class);
				intent.putExtra("enterprisePower",et_total_ele.getText().toString());
				intent.putExtra("enterpriseElectr", et_total_electric_charge.getText().toString());
				intent.putExtra("code", "0");
				intent.putExtra("tag", "0");
				// For any isback value other than "0", the MainActivity held in
				// MainActivity.currentActivity is finished first, so only the newly started one
				// remains.
				if(!it.getStringExtra("isback").equals("0")){
					MainActivity.currentActivity.finish();
				}
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		 // Picks a generic failure message when a network is available and a no-network message
		 // otherwise.
		 if(AndroidUtils.isNetWork(getBaseContext())){
			 Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed),Toast.LENGTH_SHORT).show();
		 }else{
			 Toast.makeText(getBaseContext(), getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
		 }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			this.onBackPressed();
			break;
		case R.id.tv_compare_elecharge:
			if(StringUtils.isEmpty(et_total_ele.getText().toString())){
				Toast.makeText(getBaseContext(), "总电量不能为空！", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(et_total_electric_charge.getText().toString())){
				Toast.makeText(getBaseContext(), "总电费不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				// Each value must match the pattern and must not start with "0" unless it starts
				// with "0.": "05" and "0" are rejected, while "0.5" and "30" go on to the request.
				if(pattern.matcher(et_total_ele.getText().toString()).matches()){
					if(!et_total_ele.getText().toString().startsWith("0")|| et_total_ele.getText().toString().startsWith("0.")){//假设大于0或者等于0
						
						if(pattern.matcher(et_total_electric_charge.getText().toString()).matches()){
							if(!et_total_electric_charge.getText().toString().startsWith("0") || et_total_electric_charge.getText().toString().startsWith("0.")){//假设大于0或者等于0
								RequestUri(et_total_ele.getText().toString(),et_total_electric_charge.getText().toString());
							}else{
								T.show(this, "数据输入有误,请重新输入", 1);
							}
						}else{
							T.show(this, "数据输入有误,请重新输入", 1);
						}
					}else{
						T.show(this, "数据输入有误,请重新输入", 1);
					}
				}else{
					T.show(this, "数据输入有误,请重新输入", 1);
					
				}
			}
			
			break;
		case R.id.tv_skip:
			
			// With an empty stored industryCode, MainActivity opens with tag "1". Otherwise it
			// opens with tag "0", but only when isback is "0".
			if(PreferenceUtils.getString(this, "industryCode").toString().equals("")){
				
				Intent intent=new Intent(this, MainActivity.class);
				intent.putExtra("code", "0");
				intent.putExtra("tag", "1");
				startActivity(intent);
			}else{
				if(it.getStringExtra("isback").equals("0")){
					Intent intent=new Intent(this, MainActivity.class);
					intent.putExtra("code", "0");
					intent.putExtra("tag", "0");
					startActivity(intent);
				}
			}
			
			// Reached in every skip case, so this screen closes whether or not MainActivity was
			// started.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 比电费接口
	 * @param total_ele
	 * @param total_elecharge
	 */
	private void RequestUri(String total_ele,String total_elecharge) {
		// Timestamp is 14 digits: year, month, day, hour, minute, second. The same value is sent
		// as timesTamp and used inside the signature.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date=sDateFormat.format(new Date());
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("enterpriseId", PreferenceUtils.getString(getBaseContext(), "entId"));
		map.put("enterprisePower",total_ele);
		map.put("enterpriseElectr",total_elecharge);
		map.put("timesTamp",date); 
		map.put("userCode",PreferenceUtils.getString(getBaseContext(), "userCode"));
		try {
			// Signature is the AES encryption of timestamp, a dash and userCode; if encryption
			// throws, the signature key is left out of the map.
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply comes back through requestSuccess or requestError with tag 10.
		IRequest.get(TAG, "http://203.0.113.10:38080/dmf/appElectrfeesAction/queryThanElectricity.do", map, this);
	}
}
