/*
 * Lets the user find a company by name. Each edit to the search box clears the list; non-blank
 * input sends a signed name query whose results fill the list. Every query gets a new sequence
 * tag, and only the reply carrying the latest tag is applied, so replies for older text are
 * ignored. A loading dialog is shown for each query and dismissed shortly after results arrive, or
 * at once on failure. Tapping a result returns its enterprise id to the caller with result code
 * 10. Preset keyword labels fill the search box, and a register button switches to registration.
 */
package com.cylelix.elecbee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.EntNameAdapter;
import com.cylelix.elecbee.bean.EntName;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.login.RegisterActivity;
import com.cylelix.elecbee.ui.dialog.LoadingDialog;
import com.cylelix.elecbee.ui.myview.ClearEditText;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEntActivity extends BaseActivity implements RequestListener{
	private ListView listview;
	private ImageView img_back;
	private ClearEditText et_search;
	private TextView register_btn;
	private List<EntName> entNames;
	private EntNameAdapter entNameAdapter;
	private LinearLayout linearlayout_search,lin_key;
	private LinearLayout lin_back_img,linearlayout_title,linearlayout_search_edit;
	private TextView tv_one;//关键字
	private TextView	tv_two;//关键字
	private TextView	tv_three;//关键字
	private TextView	tv_four;//关键字
	private TextView	tv_five;//关键字
	private SimpleDateFormat sDateFormat;
	private String date;
	private final int TAG=10;
	/**
	 * Starts at TAG and is incremented before each request, so the first query carries 11, the
	 * next 12, and so on.
	 */
	private int requestSeq = TAG;
	/**
	 * Latest raw search text; it is passed to each adapter that is built.
	 */
	private String input="";
	private LoadingDialog dialog;
	private Handler handler=new Handler();
	/**
	 * Posted 500 ms after results are shown, to dismiss the loading dialog.
	 */
	private Runnable StartRunnable=new Runnable() {
		
		@Override
		public void run() {
			closeDialog();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ent);
		initView();
		resizeViews();
	}

	/**
	 * 设置控件宽和高
	 */
	private void resizeViews() {
		final int width=MyApplication.screenWidth;
		final int height=MyApplication.screenHeight;
		// On a 640 x 1136 screen this gives 20 px left padding, 30 px right padding and 20 px top
		// padding, and a 16 x 29 px back icon.
		final int linear_padding_left=(int) (0.03125*width);//左边间隔
		final int linear_padding_right=(int) (0.046875*width);//右边间隔
		final int linear_padding_top=(int) (0.017605633802816902*height);
		
		final int img_back_width=(int) (0.025*width);//返回键的宽
		final int img_back_height=(int) (0.025528169014084508*height);
		
		img_back.getLayoutParams().width=img_back_width;
		img_back.getLayoutParams().height=img_back_height;
		
		et_search.setPadding(linear_padding_left, 0,0 , 0);
		linearlayout_title.setPadding(0, linear_padding_top, linear_padding_right, linear_padding_top);
		lin_back_img.setPadding(linear_padding_left, 0, linear_padding_right, 0);
		// The first four keyword labels get 0.21875 of the width each, which is 140 px on a
		// 640-wide screen.
		tv_one.getLayoutParams().width=(int) (0.21875*width);
		tv_two.getLayoutParams().width=(int) (0.21875*width);
		tv_three.getLayoutParams().width=(int) (0.21875*width);
		tv_four.getLayoutParams().width=(int) (0.21875*width);
		
	}

	private void initView() {
		listview=(ListView) findViewById(R.id.listview);
		img_back=(ImageView) findViewById(R.id.back_img);
		et_search=(ClearEditText) findViewById(R.id.et_search);
		register_btn=(TextView) findViewById(R.id.register_btn);
		
		tv_one=(TextView) findViewById(R.id.tv_one);
		tv_two=(TextView) findViewById(R.id.tv_two);
		tv_three=(TextView) findViewById(R.id.tv_three);
		tv_four=(TextView) findViewById(R.id.tv_four);
		tv_five=(TextView) findViewById(R.id.tv_five);
		linearlayout_search=(LinearLayout) findViewById(R.id.linearlayout_search);
		
		linearlayout_title=(LinearLayout) findViewById(R.id.linearlayout_title);
		linearlayout_search_edit=(LinearLayout) findViewById(R.id.linearlayout_search_edit);
		
		lin_back_img=(LinearLayout) findViewById(R.id.lin_back_img);
		lin_key=(LinearLayout) findViewById(R.id.lin_key);
		
		tv_one.setOnClickListener(this);
		tv_two.setOnClickListener(this);
		tv_three.setOnClickListener(this);
		tv_four.setOnClickListener(this);
		tv_five.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		lin_back_img.setOnClickListener(this);
		
		// This list is cleared on each edit and refilled by requestSuccess, so list positions
		// always index the current results.
		entNames=new ArrayList<EntName>();
		entNameAdapter=new EntNameAdapter(entNames,input,getBaseContext());
		listview.setAdapter(entNameAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// The chosen row's enterprise id goes back to the caller under result code 10, and
				// this screen closes.
				intent.putExtra("enterpriseId", entNames.get(position).getEntId());
				setResult(10, intent);
				finish();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing first removes the results for the previous text at once, before the new
				// reply arrives.
				entNames.clear();
				entNameAdapter.notifyDataSetChanged();
				input=s.toString();
				
				// Text made only of spaces counts as blank: the keyword row is shown and no
				// request is sent. Otherwise the trimmed text is queried.
				if(input.replace(" ", "").equals("")){
					lin_key.setVisibility(View.VISIBLE);
				}else{
					lin_key.setVisibility(View.GONE);
					RequestUri(input.trim());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * 接口
	 */
	private void RequestUri(String entName) {
		// Any dialog already showing is dismissed before the field is replaced; otherwise an older
		// dialog would stay on screen with no reference left to close it.
		closeDialog();
		dialog=new LoadingDialog(this);
		dialog.show();
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date=sDateFormat.format(new Date());
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("industryCode","");
		try {
			// The name is percent-encoded as UTF-8; if encoding throws, entName is left out of the
			// map.
			map.put("entName",URLEncoder.encode(entName,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		map.put("userCode",PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp",date);
		try {
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bumped before sending, so this request's tag becomes the only one requestSuccess
		// accepts.
		requestSeq++;
		IRequest.get(requestSeq, "http://203.0.113.10:38080/dmf/appDMFLoginAction/queryEntByName.do", map, this);
	}
	
	@Override
	public void requestSuccess(Object tag, String json) {
		// A reply whose tag is older than requestSeq belongs to text that has since changed, so it
		// is ignored and its dialog is left to the newer request.
		if(tag.equals(requestSeq)){
			if(JsonUtils.getJsonValue(json, "status").equals(true)){
				try {
					JSONObject obj=new JSONObject(json);
					JSONArray array=obj.getJSONArray("info");
					// Appends to the list that onTextChanged cleared, so the list holds just this
					// reply's entries.
					entNames.addAll(JsonUtils.getArray(array.toString(), EntName.class));
					// No matches hides the list and brings back the search area and the keyword
					// row.
					if(entNames.size()==0){
						listview.setVisibility(View.GONE);
						linearlayout_search.setVisibility(View.VISIBLE);
						lin_key.setVisibility(View.VISIBLE);
					}else{
						listview.setVisibility(View.VISIBLE);
						linearlayout_search.setVisibility(View.GONE);
					}
					// A new adapter is built with the current input, rather than reusing the one
					// from initView.
					entNameAdapter=new EntNameAdapter(entNames,input,getBaseContext());
					listview.setAdapter(entNameAdapter);
					// The dialog is closed 500 ms later through StartRunnable, not at once.
					handler.postDelayed(StartRunnable, 500);
				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog();
				}
			}else{
				closeDialog();
				Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void closeDialog(){
		// dialog is null until the first query, and the check also skips a dialog that is already
		// dismissed.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	@Override
	public void requestError(Object tag, VolleyError e) {
		// The dialog is closed whatever the tag, unlike requestSuccess, which checks the tag
		// first.
		closeDialog();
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
		case R.id.lin_back_img:
			finish();
			break;
		case R.id.tv_one:
			// setText fires the TextWatcher, so tapping a keyword starts a search for it. The
			// cursor is then placed after the text.
			et_search.setText(tv_one.getText());
			et_search.setSelection(et_search.getText().length());
			break;
		case R.id.tv_two:
			et_search.setText(tv_two.getText());
			et_search.setSelection(et_search.getText().length());
			break;
		case R.id.tv_three:
			et_search.setText(tv_three.getText());
			et_search.setSelection(et_search.getText().length());
			break;
		case R.id.tv_four:
			et_search.setText(tv_four.getText());
			et_search.setSelection(et_search.getText().length());
			break;
		case R.id.tv_five:
			et_search.setText(tv_five.getText());
			et_search.setSelection(et_search.getText().length());
			break;
		case R.id.register_btn:
			// The forgetpassword flag is set to false before RegisterActivity opens, and this
			// screen closes.
			PreferenceUtils.setBoolean(getBaseContext(), "forgetpassword", false);
			Intent intent=new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
