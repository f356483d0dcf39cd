/*
 * Adds a new energy consumption center or edits an existing one, then closes once the server
 * replies to the save. In edit mode, getEditEcc loads the record in the background. It fills
 * devIds, eneTypes and the per-type meter counts (t_num, shared through map), then posts message
 * 102 so the handler fills the form. Tapping the meter row opens the meter chooser with the
 * current selection, and the chooser's broadcast, caught by MeterChooseReceiver, replaces that
 * selection. Save runs checkValues, which copies the form into fields, and then addOrUpdateEcc.
 * Its reply posts message 100, which broadcasts a refresh on success, shows the server message and
 * finishes.
 */
package com.cylelix.elecbee.company_center.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevInfo;
import com.cylelix.elecbee.bean.ECCDetail;
import com.cylelix.elecbee.bean.ECCYT;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.SerializableMap;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.YTXSJSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或编辑能耗中心参数，上传数据，收到服务器消息后关闭本页面
 */
public class ECCParamSettingActivity extends BaseActivity implements View.OnClickListener{
	
	//布局
	ImageButton back;
	ImageView more;
	RelativeLayout name_rl,des_rl,meter_rl,product_rl,p_unit_rl,cycle_rl,leader_rl,save_rl,top;
	Button save;
	EditText ecc_name, ecc_des, pro_name, pro_unit, leader_name;
	private EditText ecc_name1, ecc_name2;
	TextView meter_num;
	Spinner expan;
	ImageView img;
	private ImageView img_yt;
	
	ArrayAdapter<String> adapter;
	
	View top_space;
	RelativeLayout name_rl1, name_rl2;
	
	//参数
	String devIds = "", eneTypes = "";
	/**
	 * cycle is 1-based: spinner position 0 gives cycle 1. count is reset by the receiver.
	 */
	int count = 0, cycle = 0;
	
	
	String e_name = "", e_des = "", p_name = "", p_unit = "", l_name = "";
	private String e_area = "", e_type = "";
	
	/**
	 * Set only from a true "status" in the save reply and read by handler case 100. Nothing here
	 * sets it back to false.
	 */
	boolean isAddSuccess = false;
	boolean isQuerySuccess = false;
	
	/**
	 * String resource id of the first failed check in checkValues, which onClick shows in a Toast.
	 */
	int s_id;
	String mesg = "";
	
	/**
	 * Values of the "type" intent extra, which picks edit or add mode.
	 */
	static final int EDIT_ECC = 1;
	static final int ADD_ECC = 2;
	static final int UPDATE_REFRESH = 3;
	static final Integer TAG = 0x01;
	//参数
	int type = 0;
	/**
	 * ecc is filled by getEditEcc and stays null if parsing fails. addOrUpdateEcc uses the update
	 * endpoint only when it is non-null.
	 */
	int ecc_id = 0;
	ECCDetail ecc;
	//参数
	List<DevInfo> devInfoList = new ArrayList<DevInfo>();
	/**
	 * Number of linked meters per energy type key. For devices of types 1, 1, 2 it holds {1:2,
	 * 2:1}.
	 */
	Map<String, Integer> t_num =  new HashMap<String, Integer>();
	//广播
	IntentFilter filter = new IntentFilter();
	MeterChooseReceiver receiver = new MeterChooseReceiver();
	
	/**
	 * Per-type counts passed to the meter chooser and replaced by the map that arrives in its
	 * broadcast.
	 */
	SerializableMap map;
	
	/**
	 * Format list parsed from preferences. It stays null if parsing throws, and then the format
	 * spinner gets no adapter.
	 */
	private List<ECCYT> map_yt;
	private RelativeLayout cycle_rl_yt;
	private Spinner expan_yt;
	
	private int cycle_yt = 0;
	/**
	 * cycle_value is the format id of the selected format name and stays null until a selection
	 * event fires. cycle_key holds the id from the edited record.
	 */
	private String cycle_key, cycle_value;
	private YTArrayAdapter textAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Add mode is the default when the extra is missing.
		type = getIntent().getIntExtra("type", ADD_ECC);
		setContentView(R.layout.ecc_add);

		if (type == EDIT_ECC) {
			ecc_id = getIntent().getIntExtra("eccId", 0);
			// The reply is applied later through handler message 102, which fills the views that
			// initViews looks up.
			getEditEcc(ecc_id);
			map = new SerializableMap();

		}
		
		// 在这里初始化
		try{
			// A JSONException is only printed, which leaves map_yt null.
			map_yt = YTXSJSONUtils.getYTJSON(PreferenceUtils.getString(ECCParamSettingActivity.this, Constants.YTXSTYPE));
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		initViews();
		
		PreferenceUtils.setString(this, "connected_meters", devIds);
	}
	
	private void initViews(){
		 top  = (RelativeLayout)findViewById(R.id.top);
		 back = (ImageButton)findViewById(R.id.back);
		top_space = (View)findViewById(R.id.top_space);
		 name_rl = (RelativeLayout)findViewById(R.id.name_rl);
		 des_rl = (RelativeLayout)findViewById(R.id.des_rl);
		 meter_rl = (RelativeLayout)findViewById(R.id.meter_rl);
		 product_rl = (RelativeLayout)findViewById(R.id.product_rl);
		 p_unit_rl = (RelativeLayout)findViewById(R.id.p_unit_rl);
		 leader_rl = (RelativeLayout)findViewById(R.id.leader_rl);
		 cycle_rl = (RelativeLayout)findViewById(R.id.cycle_rl);
		 cycle_rl_yt = (RelativeLayout)findViewById(R.id.cycle_rl_yt);
		 save_rl = (RelativeLayout)findViewById(R.id.save_rl);
		 name_rl1 = (RelativeLayout)findViewById(R.id.name_rl1);
		 name_rl2 = (RelativeLayout)findViewById(R.id.name_rl2);
		 
		 ecc_name = (EditText)findViewById(R.id.ecc_name);
		 ecc_des = (EditText)findViewById(R.id.ecc_des);
		 pro_name = (EditText)findViewById(R.id.pro_name);
		 pro_unit = (EditText)findViewById(R.id.pro_unit);
		 leader_name = (EditText)findViewById(R.id.leader_name);
		 ecc_name1 = (EditText)findViewById(R.id.ecc_name1);
		 ecc_name2 = (EditText)findViewById(R.id.ecc_name2);
		 
		 meter_num = (TextView)findViewById(R.id.meter_num);
		 more = (ImageView)findViewById(R.id.more);
		 expan = (Spinner)findViewById(R.id.spinner);
		 expan_yt = (Spinner)findViewById(R.id.spinner_yt);
		 img = (ImageView)findViewById(R.id.p_img);
		 img_yt = (ImageView)findViewById(R.id.p_img_yt);
		 save = (Button)findViewById(R.id.save_ecc);
		 
		 // Cycle options come from a string array, and the selected position plus one is stored in
		 // cycle.
		 adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.cycle));
		 expan.setAdapter(adapter);
		 
		 //监听
		 expan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the third item (position 2) gives cycle 3. Handler case 102 reverses
				// this with setSelection(cycle - 1).
				cycle = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		 
		 // 得到ytxslist 引用
			if (map_yt != null) {
				// Names are added in map_yt order, so adapter position i matches map_yt entry i.
				List<String> lists = new ArrayList<String>();
				for (int i = 0; i < map_yt.size(); i++) {
					lists.add(map_yt.get(i).getFormatname());
				}
				textAdapter = new YTArrayAdapter(this, lists);
				expan_yt.setAdapter(textAdapter);
			}
		 expan_yt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Finds the format id by comparing names. If two entries share a name, the
					// last match wins.
					cycle_yt = position;
					for(int i = 0; i < map_yt.size(); i++){
						if(textAdapter.getItem(position).equals(map_yt.get(i).getFormatname())){
							cycle_value = map_yt.get(i).getFormatid();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		 
		 back.setOnClickListener(this);
		 meter_rl.setOnClickListener(this);
		 save.setOnClickListener(this);
		 
		 // Must run after the findViewById calls, because it changes their layout params.
		 resizeViews();
	}
	
	/**
	 * Scales sizes from the inherited width and height, with a 1136-pixel-tall design as
	 * reference. At 640x1136: buttons are 60, padding is 15 and rows are 90.
	 */
	private void resizeViews(){
		//按钮大小、间隔边宽
		int btn_width = (int)(0.09375 * width),
			btn_height = (int)(0.09375 * width),
			padding = (int)(0.0234375 * width);
		//控件高度
		int item_height = (int)(90 / 1136.0 * height);
		//重设控件高度
		name_rl.getLayoutParams().height = item_height;
		des_rl.getLayoutParams().height = item_height;
		meter_rl.getLayoutParams().height = item_height;
		product_rl.getLayoutParams().height = item_height;
		p_unit_rl.getLayoutParams().height = item_height;
		cycle_rl.getLayoutParams().height = item_height;
		cycle_rl_yt.getLayoutParams().height = item_height;
		leader_rl.getLayoutParams().height = item_height;
		
		name_rl1.getLayoutParams().height = item_height;
		name_rl2.getLayoutParams().height = item_height;
		
		
		// Top bar height is 95/1136 of the screen height.
		top.getLayoutParams().height = (int)(95 / 1136.0 * height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		
		// The more icon is five sixths of the button size, so 60 becomes 50.
		more.getLayoutParams().width = btn_width * 5 / 6;
		more.getLayoutParams().height = btn_height * 5 / 6;
		
		// Spacer height is 20/1136 of the height, which is 20 at 1136.
		top_space.getLayoutParams().height = (int)((90 - 70) / 1136.0 * height);
		//重设按钮宽高
		expan.getLayoutParams().width = (int)(0.234375 * width);
		expan.getLayoutParams().height = (int)(0.11875 * width);
		
		expan_yt.getLayoutParams().height = (int)(0.11875 * width);
		
		save.getLayoutParams().width = (int)(0.2890625 * width);
		save.getLayoutParams().height = (int)(0.1015625 * width);
		
		img.getLayoutParams().width = (int)(0.0625 * width);
		img_yt.getLayoutParams().width = (int)(0.0625 * width);
		img.getLayoutParams().height = (int)(0.0171875 * width);
		img_yt.getLayoutParams().height = (int)(0.0171875 * width);
		//重设控件间隔边宽
		top.setPadding(padding, 0, padding, 0);
		name_rl.setPadding(padding, 0, padding, 0);
		des_rl.setPadding(padding, 0, padding, 0);
		meter_rl.setPadding(padding, 0, 0, 0);
		product_rl.setPadding(padding, 0, padding, 0);
		p_unit_rl.setPadding(padding, 0, padding, 0);
		cycle_rl.setPadding(padding, 0, padding, 0);
		cycle_rl_yt.setPadding(padding, 0, 0, 0);
		leader_rl.setPadding(padding, 0, padding, 0);
		save_rl.setPadding(0, padding * 2, 0, 0);
		name_rl1.setPadding(padding, 0, padding, 0);
		name_rl2.setPadding(padding, 0, padding, 0);
		
		ecc_name1.setPadding(padding, 0, padding, 0);
		ecc_name2.setPadding(padding, 0, padding, 0);
		ecc_name.setPadding(padding, 0, padding, 0);
		ecc_des.setPadding(padding, 0, padding, 0);
		pro_name.setPadding(padding, 0, padding, 0);
		pro_unit.setPadding(padding, 0, padding, 0);
		leader_name.setPadding(padding, 0, padding, 0);
		
		// Right padding of 0.0703125 * width, which is 45 at width 640.
		expan_yt.setPadding(padding, 0, (int)(0.0703125 * width), 0);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.meter_rl:
			Intent inte = new Intent(this, ConnectedMetersChooseActivity.class);
			// Passes the current selection so the chooser can show it. The count map is attached
			// only after edit loading or a broadcast has set it.
			inte.putExtra("view_type", 204);
			inte.putExtra("devIds", devIds);
			inte.putExtra("eneTypes", eneTypes);
			if(map != null){
				Bundle b = new Bundle();
				b.putSerializable("map", map);//传递SerializableMap对象
				inte.putExtras(b);
			}
			startActivity(inte);
			break;
		case R.id.save_ecc:
			if (checkValues()) {
				addOrUpdateEcc();
			} else {
				Toast.makeText(this, s_id, Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies each input into its field, then stops at the first failed check. Name, leader and
	 * linked meters are required. An empty area passes, because none of the area patterns match an
	 * empty string.
	 */
	private boolean checkValues(){
		boolean flag = true;
		e_name = ecc_name.getText().toString();
		e_des = ecc_des.getText().toString();
		p_name = pro_name.getText().toString();
		p_unit = pro_unit.getText().toString();
		l_name = leader_name.getText().toString();
		e_area = ecc_name1.getText().toString();
		if(TextUtils.isEmpty(e_name)){
			s_id = R.string.search_ecc_hint;
			flag = false;
		}else if(TextUtils.isEmpty(l_name)){
			s_id = R.string.name_hint;
			flag = false;
		}
		
		else if(TextUtils.isEmpty(devIds)){
			s_id = R.string.c_m_hint;
			flag = false;
		}
		
		else if(e_area.matches("[.]*[0]{1,}[0-9]*[.]*[0-9]*") && !e_area.matches("[0]{1}[.]{1}[0-9]*") && !e_area.matches("[0]")){
			s_id = R.string.c_area_hint;
			flag = false;
		}else if(e_area.matches("[.]{1}[0-9]*")){
			s_id = R.string.c_area_hint;
			flag = false;
		}else if(e_area.matches("[0-9]*[.]{1}")){
			s_id = R.string.c_area_hint;
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Uses the fields set by checkValues, so it must run right after a successful check. The name
	 * and person are URL-encoded as UTF-8.
	 */
	private void addOrUpdateEcc(){
		Map<String,Object> params = APIAuthorUtil.getParams(this);
		try {
			params.put("eccName", URLEncoder.encode(e_name, "UTF-8"));
			
			params.put("eneType", eneTypes);
			params.put("devIds", devIds);
			Log.i("ENE_TYPE", new StringBuilder().append(eneTypes).append("\n").append(devIds).toString());
			params.put("cycle", cycle + "");
			
			params.put("person", URLEncoder.encode(l_name, "UTF-8"));
			// Sends the name at the last selected position along with the format id found for it.
			params.put("formatFormName", expan_yt.getItemAtPosition(cycle_yt));
			params.put("formatFormId", cycle_value);
			params.put("eccArea", ecc_name1.getText().toString());
			
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "http://203.0.113.10:8080/dmf/appEntCenterAction/saveEccInfo.do";
		// If the edit record failed to load, ecc is null and the save endpoint is used, with no
		// eccId sent.
		if (type == EDIT_ECC && ecc != null) {
			params.put("eccId", ecc.getId());
			url = "http://203.0.113.10:8080/dmf/appEntCenterAction/updateEccInfo.do";
		}
		String key_value = "";
		// Used only for the log line. Each key and value is joined by "&", with nothing between
		// entries.
		for (Map.Entry<String, Object> map : params.entrySet()){
			key_value += map.getKey() + "&" + map.getValue();
		}
		Log.i("tagg", url + key_value);
		IRequest.post(TAG, url, params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				
				// Boolean.parseBoolean counts only a case-insensitive "true" as success. Message
				// 100 is sent only when a "msg" key exists, so without it the screen stays open.
				Map<?, ?> map = JsonUtils.jsonToMap(json);
				for(Object key : map.keySet()) {
					if(key.equals("status")){
						if(Boolean.parseBoolean(map.get(key).toString())){
							isAddSuccess = true;
							
						}
					}
					if(key.equals("msg")){
						mesg = map.get(key).toString();
						handler.sendEmptyMessage(100);
					}
				}
				
			}
			
			@Override
			public void requestError(Object tag, VolleyError e) {
				e.printStackTrace();
				// On a network error the form stays open, so the user can save again.
				Toast.makeText(ECCParamSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Clears the counts and then fetches the record. Every getX call throws if its key is missing,
	 * which lands in the catch block, sets ecc to null and skips message 102.
	 */
	private void getEditEcc(int ecc_id){
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("eccId", ecc_id);
		t_num.clear();
		IRequest.post(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryEccInfoById.do", params,
				new RequestListener() {
					@Override
					public void requestSuccess(Object tag, String json) {
						try {
							JSONObject obj = new JSONObject(json)
									.getJSONObject("info");
							JSONArray devArray = obj.getJSONArray("devInfo");
							Log.i("tagg", obj.toString());
							ecc = new ECCDetail();
							ecc.setId(obj.getInt("id"));
							ecc.setCycle(obj.getString("cycle"));
							ecc.setEccName(obj.getString("eccName"));
							ecc.setEneType(obj.getString("eneType"));
							ecc.setProductUnit(obj.getString("productUnit"));
							ecc.setRemark(obj.getString("remark"));
							ecc.setProductName(obj
									.getString(Constants.PRODUCT_NAME));
							ecc.setPerson(obj.getString("person"));
							ecc.setE_area(obj.getString("eccArea"));
							ecc.setE_type(obj.getString("formatFormName"));
							ecc.setE_typeid(obj.getString("formatFormId"));
							
							// Each device adds its id with a trailing comma and bumps the count
							// for its type.
							for (int i = 0; i < devArray.length(); i++) {
								JSONObject devInfo = devArray.getJSONObject(i);
								String type = devInfo.getString("eneType");
								devIds += devInfo.getString("id") + ",";
								
								// Avoids duplicate types by wrapping with commas. With eneTypes
								// "1,2,", type "2" finds ",2," and is skipped, while type "12"
								// does not match and is appended.
								if (!("," + eneTypes).contains("," + type + ",")) {
									eneTypes += type + ",";
								}
								
								if(!t_num.containsKey(type)){
									t_num.put(type, 1);
								}else{
									int num = t_num.get(type) + 1;
									t_num.put(type, num);
								}
								// Sets map to the same t_num object on every pass.
								map.setMap(t_num);
							}
							if(!TextUtils.isEmpty(devIds)){
								// Drops the trailing commas, so "5,7," becomes "5,7".
								devIds = devIds.substring(0, devIds.length()-1);
								eneTypes = eneTypes.substring(0, eneTypes.length()-1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ecc = null;
							Toast.makeText(ECCParamSettingActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
						}
						
						if(ecc != null){
							handler.sendEmptyMessage(102);
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						Toast.makeText(ECCParamSettingActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper. It
	 * handles 100 after a save reply and 102 after an edit load, and the receiver also posts its
	 * view update here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				//发送广播
				if(isAddSuccess){
					// The refresh broadcast goes out only on success. The toast and finish happen
					// whatever the status was.
					Intent inte = new Intent("com.bcinfo.pv.activity.ECCManagementActivity");
					sendBroadcast(inte);
				}
				Toast.makeText(ECCParamSettingActivity.this, mesg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 102://设置编辑信息
				ecc_name.setText(ecc.getEccName());
				ecc_des.setText(ecc.getRemark());
				pro_name.setText(ecc.getProductName());
				pro_unit.setText(ecc.getProductUnit());
				leader_name.setText(ecc.getPerson());
				// cycle must be a numeric string. A value of "2" selects spinner position 1.
				cycle = Integer.parseInt(ecc.getCycle());
				
				cycle_key = ecc.getE_typeid();
				
				ecc_name1.setText(ecc.getE_area());
				
				expan.setSelection(cycle - 1);
				
				// Selects the last format whose id matches the stored id. If none matches, the
				// spinner keeps its default.
				for(int i = 0; map_yt != null && i < map_yt.size(); i++){
					Log.i("tagg", map_yt.get(i).getId() + "");
					if(ecc.getE_typeid().equals(map_yt.get(i).getFormatid())){
						expan_yt.setSelection(i);
					}
				}
				
				// Builds one line per type with a positive count, then drops the first newline.
				// With more than one line, the row grows by 20/1136 of the height per line. At
				// height 1136 with 3 types, it becomes 90 + 60 = 150.
				if(t_num.size() > 0){
					int count = 0;
					String num = "";
					for(String ene : t_num.keySet()){
						if(t_num.get(ene) > 0){
							// getTypeName returns an empty name for an unknown type.
							num += "\n" + getTypeName(ene) + "表: " + t_num.get(ene) + "个";
							count++;
						}
					}
					num = num.replaceFirst("\n", "");
					meter_num.setText(num);
					if(count > 1){
						meter_rl.getLayoutParams().height = (int)((90 / 1136.0 * height) + (count * 20 / 1136.0 * height));
					}
				}
				
				
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	//广播
	class MeterChooseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The selection is cleared before the action is checked.
			devIds = "";
			eneTypes = "";
			count = 0;
			if (intent.getAction().equals(
					"com.bcinfo.pv.activity.MeterParamsSettingActivity")) {
				devIds = intent.getStringExtra("id");
				eneTypes = intent.getStringExtra("eneType");
				final int num = intent.getIntExtra("num", 0);
				map = (SerializableMap) intent.getExtras().get("map");
				// The view update runs as a task posted to the handler. It rebuilds the same
				// per-type text as handler case 102.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(num != 0){
							Map<String, Integer> t_map = (Map<String, Integer>) map.getMap();
							int count = 0;
							String num = "";
							for(String ene : t_map.keySet()){
								if(t_map.get(ene) > 0){
									num += "\n" + getTypeName(ene) + "表: " + t_map.get(ene) + "个";
									count++;
								}
							}
							num = num.replaceFirst("\n", "");
							meter_num.setText(num);
							if(count > 1){
								meter_rl.getLayoutParams().height = (int)((90 / 1136.0 * height) + (count * 20 / 1136.0 * height));
							}
						}else{
							// A count of zero shows the "not linked" text.
							meter_num.setText("未关联");
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * onStart runs on every return to the foreground. This flag keeps the action from being added
	 * and the receiver from being registered more than once.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	protected void onStart() {
		if (!isReceiverRegistered) {
			filter.addAction("com.bcinfo.pv.activity.MeterParamsSettingActivity");
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the single registration made in onStart.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	//得到类型名称
	public String getTypeName(String type){
		String jsonStrings = PreferenceUtils.getString(this, "login_info");
		Map<?, ?> map = JsonUtils.jsonToMap(jsonStrings);
		String string = FormatJSON.format(jsonStrings, "eneType");
		
		List<EnergyType> accounts = new ArrayList<EnergyType>();
		for (Object key : map.keySet()) {
			if (key.equals("eneType")) {
				try {
					accounts = new Gson().fromJson(string,new TypeToken<List<EnergyType>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String name = "";
		for (EnergyType account : accounts) {
			if(account.getEneType().equals(type)){
				name = account.getEneTypeName();
			}
		}
		return name;
	}
	
	//配置小数点输入的过滤器
	class CashierInputFilter implements InputFilter {

		private static final String POINTER = ".";

		private static final String ZERO = "00";

		Pattern mPattern;

		private static final int MAX_VALUE = Integer.MAX_VALUE;

		private final static int POINTER_LENGTH = 6;

		public CashierInputFilter() {

			mPattern = Pattern.compile("([0-9]|\\.)*");

		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String sourceText = source.toString();
			String destText = dest.toString();

			// 验证删除等按键

			if (TextUtils.isEmpty(sourceText)) {

				return "";

			}
			
			// Checks destText plus sourceText as if typing at the end. Typing "0" after "0" gives
			// "00", and "5" after "0" gives "05", and both are blocked.
			if (new StringBuilder(destText).append(sourceText).toString().equals(ZERO) || new StringBuilder(destText).append(sourceText).toString().matches("[0][1-9]+")) {
				Log.i("tagg", "进入!");
				return "";
			}

			// Source text may contain only digits and dots.
			Matcher matcher = mPattern.matcher(source);

			// 已经存在小数点的情况下，限制小数点输入和小数点后的位数
			if (destText.contains(POINTER)) {

				if (!matcher.matches()) {

					return "";

				} else {

					if (POINTER.equals(source)) { // 只能输入一个小数点

						return "";

					}
				}
				// 限制小数点后的位数

				int pointerPosition = destText.indexOf(POINTER);

				// Caps decimals at six. With dest "1.12345" and the cursor at the end, 7 - 1 = 6,
				// so one more digit is allowed. With "1.123456", 8 - 1 = 7, so the next digit is
				// refused.
				if (dend - pointerPosition > POINTER_LENGTH) {

					return dest.subSequence(dstart, dend);

				}

			} else {

				if (!matcher.matches()) {

					return "";

				} else {

					// The first character cannot be a dot.
					if ((POINTER.equals(source)) && TextUtils.isEmpty(destText)) { // 第一个输入不能是小数点

						return "";

					}
				}

			}
			
			if(destText.length() > 0 && (sourceText.equals("0") || sourceText.equals("."))) {
				// Reads the cursor position from ecc_name1. A "0" or "." typed at position 0,
				// before text that does not start with 0, is blocked. For example, a "0" typed
				// before "5" is blocked.
				int p = ecc_name1.getSelectionStart();
				if(!destText.substring(0, 1).equals("0") && p == 0 && sourceText.length() > 0){
					return "";
				}
			}

			// 验证输入金额的大小
			if (Double.parseDouble(new StringBuilder(destText)
					.append(sourceText).toString()) > MAX_VALUE) {

				return dest.subSequence(dstart, dend);

			}
			
			return dest.subSequence(dstart, dend) + sourceText;
		}
	}
	
	//添加YTX适配器
	class YTArrayAdapter extends ArrayAdapter<String> {
		private Context mContext;
		private List<String> mStringArray;

		public YTArrayAdapter(Context context, List<String> stringArray) {
			super(context, android.R.layout.simple_spinner_item, stringArray);
			mContext = context;
			mStringArray = stringArray;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.simple_spinner_item, parent, false);
			}

			// 布局下的TextView的id是text1
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			tv.setText(mStringArray.get(position));
			tv.setTextColor(getResources().getColor(R.color.role_font));
			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.simple_spinner_item_show, parent, false);
			}

			// 布局下的TextView的id是text1
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			tv.setText(mStringArray.get(position));
			tv.setTextColor(getResources().getColor(R.color.s_font));
			return convertView;
		}

	}

}
