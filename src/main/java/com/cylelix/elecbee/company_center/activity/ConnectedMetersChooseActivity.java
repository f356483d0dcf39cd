/*
 * Shows an Android screen for picking sub-meters of a chosen meter type, built as a tree that can
 * be folded, searched and checked. On start it reads the meter, view type, per-type counts and any
 * earlier selection from the intent, then requests the list of meter types. The first reply fills
 * the spinner, and selecting a type loads that type's top-level rows. Tapping a row loads or
 * re-inserts its children below it, and typing in the search box replaces the tree with flat name
 * matches. In view type 204, checkbox taps update shared maps and comma strings, and confirm
 * broadcasts the chosen ids, energy types and counts before closing.
 */
package com.cylelix.elecbee.company_center.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevParamInfo;
import com.cylelix.elecbee.bean.Meter;
import com.cylelix.elecbee.bean.MeterDetail;
import com.cylelix.elecbee.bean.SerializableMap;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.KeyboardControlUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedMetersChooseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed as the tag of every request this screen sends; it shares the value 1 with TOAST, but
	 * the two are used in separate places.
	 */
	static final Integer TAG = 1;

	static final int SHOW_NO_DATA = 2;

	static final int UPDATE_REFRESH = 3;

	/**
	 * Handler message codes: the handler acts on UPDATE_METER_INFO, TOAST and the literal 101.
	 */
	static final int TOAST = 1;

	static final int UPDATE_METER_INFO = 0;

	static final int ADD_METER = 2;

	static final int EDIT_METER = 1;

	ImageButton back;

	TextView confirm;

	SwipeMenuListView swipeListView;

	SubListAdapter adapter;

	/**
	 * details is what the adapter shows; details_temp keeps every non-search row loaded so far, so
	 * a folded branch can be shown again without a new request.
	 */
	List<MeterDetail> details = new ArrayList<MeterDetail>();

	List<MeterDetail> details_temp = new ArrayList<MeterDetail>();

	List<DevParamInfo> params = new ArrayList<DevParamInfo>();

	/**
	 * Keyed by row id; a key means that row's children were fetched once, and its value tells
	 * whether the branch is now open.
	 */
	Map<Integer, Boolean> save_status = new HashMap<Integer, Boolean>();

	/**
	 * Checked state by row id, used to build the id list on confirm.
	 */
	Map<Integer, Boolean> selected_values = new HashMap<Integer, Boolean>();

	/**
	 * Energy types that still have at least one checked row, used to build the type list on
	 * confirm.
	 */
	Map<String, Boolean> eneType_values = new HashMap<String, Boolean>();

	List<Integer> selected_positions = new ArrayList<Integer>();

	RelativeLayout top, search_rl;

	EditText search;

	RelativeLayout type_rl, s_rl;

	Spinner spinner;
	ArrayAdapter<String> typeAdapter;
	LinearLayout no_data_ly;
	TextView c_des;

	List<Meter> meters = new ArrayList<Meter>();
	List<String> types = new ArrayList<String>();

	String paramInfo = "";

	ImageView img;

	View space;

	Meter meter;
	
	MeterDetail meterDetail;

	int type; // 0: normal, 201: search

	int type_position = 0; // default position:0
	int search_seq = 0; // 搜索框每改动一次加一，此前发出的请求的应答不再采用
	int meter_position = -1; // -1: 未选中任何电表

	ImageView search_icon;

	KeyboardControlUtil keybord;

	String meter_id = "";

	String meter_parent_id = "";

	boolean isRemoveSuccess = false;

	String mesg = "";

	int viewType;// 202: 编辑子电表, 204: 勾选子电表

	/**
	 * Created on the main thread, so request callbacks send messages here to change views and show
	 * toasts; 101 is sent by getMeters once at least one meter type has arrived.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE_METER_INFO:
				swipeListView.setVisibility(View.VISIBLE);
				if (details.size() > 0) // 有子电表，显示搜索栏
					search_rl.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case TOAST:
				Toast.makeText(getApplicationContext(), mesg,
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				getMeterType();
				break;
			}
			return false;
		}
	});
	
	Map<String,Integer> type_num;   //选中的子电表个数map
	String ids ="";      //选中的电表id，以逗号分隔
	String devIds = "";  //传到下个页面的电表id
	String eneTypes = ""; //传到下个页面的电表类型
	
	/**编辑时从全局变量所带来的选中的数据，末尾为逗号*/
	String edit_devIds = "";
	String edit_eneTypes = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_choose_list);
		// Assumes the starting intent has extras; the meter itself may still be null, and then
		// meter_id stays empty.
		meter = (Meter) getIntent().getExtras().get("meter");
		viewType = getIntent().getIntExtra("view_type", 0);
		if (viewType == 202) { // 编辑子电表
			meter_id = getIntent().getStringExtra("meter_id"); // 电表编号
			meter_parent_id = getIntent().getStringExtra("parent_meter_id");
		} else if (meter != null) {
			meter_id = meter.getMeterId() + "";
		}
		SerializableMap map = (SerializableMap) getIntent().getExtras().get("map"); //获取全局map属性
		if(map == null){
			type_num = new HashMap<String,Integer>();
		}else{
			// Per-type checked counts carry on from the passed map and are sent back in the
			// confirm broadcast.
			type_num = (Map<String, Integer>) map.getMap();
			if(type_num == null) type_num = new HashMap<String,Integer>();
			
			/**获取编辑时传入的选中值 (devIds和eneTypes)，补上末尾逗号*/
			edit_devIds = getIntent().getStringExtra("devIds");
			// The trailing comma puts a comma after every id, so membership can be tested by
			// searching for ",id," inside "," plus the string.
			if(!TextUtils.isEmpty(edit_devIds))  {edit_devIds= edit_devIds+",";}
			edit_eneTypes = getIntent().getStringExtra("eneTypes");
			if(!TextUtils.isEmpty(edit_eneTypes))  {edit_eneTypes= edit_eneTypes+",";}
		}
		initViews();
		getMeters(); // 获取电表类型
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		confirm = (TextView) findViewById(R.id.confirm);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		search_rl = (RelativeLayout) findViewById(R.id.search_ly);
		search = (EditText) findViewById(R.id.search);
		search_icon = (ImageView) findViewById(R.id.search_icon);
		type_rl = (RelativeLayout) findViewById(R.id.type_rl);
		spinner = (Spinner) findViewById(R.id.spinner);
		s_rl = (RelativeLayout) findViewById(R.id.s_rl);
		img = (ImageView) findViewById(R.id.img);
		no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
		space = findViewById(R.id.space);
		c_des = (TextView) findViewById(R.id.des);

		back.setOnClickListener(this);
		confirm.setOnClickListener(this);

		initSwipeListView();
		resizeViews();

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Bumped on every change, so getMeterSubList replies that carry an older value are
				// dropped.
				search_seq ++;
				String keyword = search.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					type = 201; // search type
					getMeterSubList();
				} else {
					type = 0; // normal type
					// Clearing the search rebuilds the tree from scratch; meter_position -1 makes
					// getParentID send "0" so only top-level rows come back.
					details.clear();
					details_temp.clear();
					save_status.clear();
					meter_position = -1;
					getMeterSubList();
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

		typeAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, types);
		spinner.setAdapter(typeAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position indexes meters directly because getMeterType fills types
				// from meters in the same order.
				String s_type = meters.get(position).getEneType();
				if(type_num!=null){
					if (!type_num.containsKey(s_type)) { // 该电表类型尚无计数时置0
						type_num.put(s_type, 0);
					} 
				}
				// Switching type drops the visible rows and reloads the top level of the newly
				// chosen type.
				type_position = position;
				clearAll(); // 重新获取子电表数据
				getMeterSubList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Resets only the visible list and tapped row; details_temp and save_status keep their
	 * entries.
	 */
	protected void clearAll() {
		meter_position = -1;
		details.clear();
		adapter.notifyDataSetChanged();
	}

	// 获取电表种类
	private void getMeters() {
		Map<String, Object> params = APIAuthorUtil
				.getParams(ConnectedMetersChooseActivity.this);
		IRequest.get(
				TAG,
				"http://203.0.113.10:8080/dmf/appEntCenterAction/queryMeterInfo.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						Map<?, ?> map = JsonUtils.jsonToMap(json);
						JSONArray array = null;
						try {
							JSONObject obj = new JSONObject(json);
							array = obj.getJSONArray("info");
						} catch (JSONException e1) {
							e1.printStackTrace();
							mesg = getString(R.string.request_failed);
							handler.sendEmptyMessage(TOAST);
							return;
						}
						// The key loop only acts on the "info" key, and uses the array already
						// parsed above.
						for (Object key : map.keySet()) {
							if (key.equals("info")) {
								try {
									List<Meter> devs = new ArrayList<Meter>();
									String s_meters = array.toString();
									Gson gson = new Gson();
									devs = gson.fromJson(s_meters,
											new TypeToken<List<Meter>>() {
											}.getType());
									// Replaces the whole list; the spinner is filled only when at
									// least one type came back.
									meters.clear();
									meters.addAll(devs);
									if(meters.size()>0)
									handler.sendEmptyMessage(101);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						mesg = getString(R.string.request_failed);
						handler.sendEmptyMessage(TOAST);
					}
				});

	}

	private void getMeterSubList() {
		Map<String, Object> params = APIAuthorUtil
				.getParams(ConnectedMetersChooseActivity.this);
		// No sub-list can be requested until the meter types have loaded.
		if (meters.size() == 0)
			return;
		params.put("meterId", meters.get(type_position).getMeterId());
		// Captures the sequence number at send time so a reply can tell whether the search text
		// changed since.
		final int req_seq = search_seq;
		if (type == 201) { // 搜索子电表信息
			// Empties the list at once so earlier rows don't stay visible while the search runs.
			details.clear();
			adapter.notifyDataSetChanged();
			String keyword = search.getText().toString();
			params.put("devName", keyword);
		} else {
			// Outside search, the request asks for the children of the tapped row, or top-level
			// rows when none is tapped.
			params.put("parentId", getParentID());
		}
		IRequest.get(
				TAG,
				"http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						// A reply to an outdated search text is ignored entirely.
						if (req_seq != search_seq) {
							return;
						}
						if (type == 201) {
							details.clear();
						}
						try {
							JSONObject obj = new JSONObject(json);
							JSONObject info = obj.getJSONObject("info");

							JSONArray array = FormatJSON.format(
									info.toString(), "devInfo",true);
							

							// 处理参数信息
							if (ConnectedMetersChooseActivity.this.params.size() == 0) {
								JSONArray p_array = FormatJSON.format(
										info.toString(), "devParamInfo",true);
								for (int i = 0; i < p_array.length(); i++) {
									JSONObject p_obj = p_array.getJSONObject(i);
									DevParamInfo devParam = new DevParamInfo();
									devParam.setEneType(p_obj
											.getString("eneType"));
									devParam.setParamId(p_obj
											.getString("paramId"));
									devParam.setParamName(p_obj
											.getString("paramName"));
									devParam.setParamUnit(p_obj
											.getString("paramUnit"));
									ConnectedMetersChooseActivity.this.params.add(devParam);
								}
							}
						
							// Example: if row 2 is tapped and the children arrive as A, B, C,
							// inserting C, then B, then A at index 3 leaves A, B, C in order below
							// row 2.
							for (int i = array.length()-1; i >=0; i--) { //倒序插入到点击项之后，保持子电表原有顺序
								JSONObject obj1 = array.getJSONObject(i);
								MeterDetail detail = new MeterDetail();
								detail.setDevName(obj1.getString("devName"));
								detail.setDevXs(obj1.getString("devXs"));
								detail.setEneType(obj1.getString("eneType"));
								detail.setId(obj1.getInt("id"));
								detail.setMeterId(obj1.getString("meterId"));
								detail.setParentId(obj1.getString("parentId"));
								detail.setParentName(obj1
										.getString("parentName"));
								String num = obj1.getString("devNum");
								detail.setDevNum(num);
								int level = getLevel();
								detail.setLevel(level);
								// Three cases: children of a tapped row go right after it in both
								// lists, search hits go to the front of the visible list only, and
								// a first load appends to both.
								if (details.size() > 0	&& type != 201) { // 子电表列表
									details.add(meter_position + 1, detail);
									details_temp.add(meter_position + 1, detail);
								} else if (type == 201) {
									details.add(0, detail);
								} else {
									details_temp.add(detail);
									details.add(detail);
								}
							}
							// An empty reply sends no update, so the list keeps whatever it showed
							// before.
							if (details.size() > 0) {
								handler.sendEmptyMessage(UPDATE_METER_INFO);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mesg = getString(R.string.request_failed);
							handler.sendEmptyMessage(TOAST);
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						mesg = getString(R.string.request_failed);
						handler.sendEmptyMessage(TOAST);
					}
				});

	}

	/**
	 * A child is one level deeper than the tapped row; top-level rows and search hits are level 0.
	 */
	private int getLevel() {
		int level = 0;
		if (details.size() > 0 && meter_position != -1 && type != 201) { // 点击事件之后
			level = details.get(meter_position).getLevel() + 1;
		}
		return level;
	}

	/**
	 * Returns the tapped row's id, or "0" when no row is tapped, which requests the top level.
	 */
	private String getParentID() {
		String id = "0";
		if (meter_position != -1) { // 点击事件之后 (有)
			id = details.get(meter_position).getId() + "";
		}
		return id;
	}

	

	/**
	 * Sizes views as fixed fractions of the inherited screen width and height; for a width of 640
	 * pixels the back button becomes 60 by 60.
	 */
	private void resizeViews() {
		int btn_width = (int) (0.09375 * width);
		int btn_height = (int) (0.09375 * width);
		int padding = (int) (0.0234375 * width);
		int no_data_padding = (int) (0.10123239436619719 * height);
		int s_height = (int) (0.02640845070422535 * height);
		int spinner_item_height = (int) (0.11875 * width);
		int spinner_item_width = (int) (0.3140625 * width);

		top.getLayoutParams().height = (int) (0.07922535211267606 * height);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;

		search.getLayoutParams().height = (int) (0.0528169014084507 * height);

		space.getLayoutParams().height = s_height;

		type_rl.getLayoutParams().height = (int) (0.07922535211267606 * height);
		spinner.getLayoutParams().width = spinner_item_width;
		spinner.getLayoutParams().height = spinner_item_height;
		s_rl.getLayoutParams().width = spinner_item_width;
		

		c_des.getLayoutParams().height = (int) (0.078125 * width);

		top.setPadding(padding, 0, padding, 0);
		no_data_ly.setPadding(0, no_data_padding, 0, 0);
		swipeListView.setPadding(0, 0, 0, padding);
		search.setPadding(padding * 4, 0, padding * 2, 0);
		search_rl.setPadding(padding, padding, padding, padding);
		c_des.setPadding(padding, 0, padding, 0);
		type_rl.setPadding(padding, 0, padding, 0);
		spinner.setPadding(padding, 0, (int) (0.0625 * width), 0);
		
		
		int img_width = (int) (0.0625 * width);
		int img_height = (int) (0.0171875 * width);
		img.getLayoutParams().width = img_width;
		img.getLayoutParams().height = img_height;
		s_rl.setPadding(padding, 0, 0, 0);
		// The search icon gets new layout params, so only the size, left margin and vertical
		// centring set here apply.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (0.0421875 * width),
				(int) (0.0421875 * width));
		lp.setMargins(padding, 0, 0, 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		search_icon.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Counts checked ids and joins them, and the types still marked true, into
		// comma-terminated strings.
		case R.id.confirm: 
			int count = 0;
			for(Integer id: selected_values.keySet()){
				boolean selected = selected_values.get(id);
				if(selected){
					count ++;
					// HashMap key order decides the order of ids, so it need not match the list
					// order.
					devIds = devIds + id + ",";
				}
			}
			// 拼接所有选中的电表类型
			for(String eneType: eneType_values.keySet()){  
				if(eneType_values.get(eneType)){
					eneTypes = eneTypes + eneType + ",";
				}
			}
			// Drops the trailing comma from both strings only when both are non-empty.
			if(!TextUtils.isEmpty(devIds) && eneTypes.length()>0){
				devIds = devIds.substring(0, devIds.length()-1);  //去掉最后一个逗号
				eneTypes = eneTypes.substring(0, eneTypes.length()-1);
			}
			
			// Results leave by broadcast on a fixed action name, with the per-type counts packed
			// as a serializable map.
			Intent intent = new Intent("com.bcinfo.pv.activity.MeterParamsSettingActivity");
			intent.putExtra("id",devIds);
			intent.putExtra("eneType", eneTypes);
			intent.putExtra("num",count);
			
			
			SerializableMap map = new SerializableMap();
			map.setMap(type_num);
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", map);
			intent.putExtras(bundle);
			// 通过广播把选中的电表、类型及数量发送出去
			sendBroadcast(intent); 
			finish();
			break;
		}
	}

	/**
	 * Collects the checked ids found in details_temp into ids and their indexes into
	 * selected_positions.
	 */
	private void getSelected() {

		// 找到选中的值
		for (Integer id : selected_values.keySet()) {
			boolean value = selected_values.get(id);
			if (value) {
				for (int i = 0; i < details_temp.size(); i++) {
					if (id == details_temp.get(i).getId()) {
						ids = ids + "," + id;
						selected_positions.add(i);
					}
				}
			}
		}
		// Removes the leading comma added by the loop above.
		ids = ids.substring(1, ids.length());
	}

	class SubListAdapter extends BaseAdapter {
		/**
		 * Maps each bound position to its checkbox view.
		 */
		Map<Integer, View> viewMap = new HashMap<Integer, View>(); // 用于选中存储CheckBox的View

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public String getItem(int position) {
			return details.get(position).getDevName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int index = position;
			// Rows are reused; a new row stores its ViewHolder as its tag, so a recycled row skips
			// the lookups.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.meter_detail_item, null);
				new ViewHolder(convertView);
			} 
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			MeterDetail detail = details.get(position);
			holder.meter_name.setText(detail.getDevName());
			String name = detail.getDevName();
			holder.meter_name
					.setTextColor(getResources().getColor(R.color.role_font));
			holder.img.setVisibility(View.VISIBLE);

			// A non-empty count other than "0" is appended to the name, for example "Line A(3"
			// followed by the unit text and ")".
			if (!TextUtils.isEmpty(detail.getDevNum())
					&& !"0".equals(detail.getDevNum())) {
				name = detail.getDevName() + "("
						+ detail.getDevNum()
						+ getResources().getString(R.string.num) + ")";
				holder.meter_name.setText(name);
			}
			
			// Checkboxes appear only in view type 204; the listener is set on each bind so it uses
			// this row's index.
			if (viewType == 204) {
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(holder.check.isChecked()){
							
							//选中时记录电表id和电表类型
							selected_values.put(details.get(index).getId(), true);
							eneType_values.put(details.get(index).getEneType(), true);
							//该类型选中个数加一
							String tp = details.get(index).getEneType();   
							// Starts at 1 when the type has no count yet, otherwise adds one to
							// the stored count.
							int num = 1;
							if(type_num.get(tp) != null){
								num = type_num.get(tp);
								num ++;
							}
							type_num.put(tp, num);
							// The comma wrapping keeps ids from matching inside longer ones:
							// ",112," does not contain ",12,".
							if(!("," + edit_devIds).contains("," + details.get(index).getId() + ","))
							edit_devIds = edit_devIds+ details.get(index).getId()+",";
							if(!("," + edit_eneTypes).contains("," + details.get(index).getEneType() + ","))
							edit_eneTypes = edit_eneTypes+  details.get(index).getEneType() +",";
							type_num.put(details.get(index).getEneType(), num);
							
						}else{
							selected_values.put(details.get(index).getId(), false);
							//该类型选中个数减一
							String tp = details.get(index).getEneType();   
							// Unchecking takes one off the type's stored count.
							int num = type_num.get(tp);
							num --;
							type_num.put(tp, num);
							
							if(("," + edit_devIds).contains("," + details.get(index).getId() + ",")){
								// Example: with "5,12," and id 12, ",5,12," becomes ",5," and
								// dropping the first character gives "5,".
								edit_devIds = ("," + edit_devIds).replace("," + details.get(index).getId() + ",", ",").substring(1);
							}
							// The type stays selected while other rows of that type are still
							// checked; at zero it is removed from both the map and the string.
							if(num > 0){
								//该类型仍有选中的电表，保留该类型
								eneType_values.put(details.get(index).getEneType(), true);
									if(!("," + edit_eneTypes).contains("," + details.get(index).getEneType() + ",")){
										edit_eneTypes = edit_eneTypes+details.get(index).getEneType()+",";
									}
								
							}else{
								eneType_values.put(details.get(index).getEneType(), false);
								if(("," + edit_eneTypes).contains("," + details.get(index).getEneType() + ",")){
									edit_eneTypes = ("," + edit_eneTypes).replace("," + details.get(index).getEneType() + ",", ",").substring(1);
								}
							}
							
						}
						
					}
				});
			}
			
			if (viewType == 204) { 
				int id = details.get(position).getId();
				// Restores the box from selected_values, since the recycled row may have held
				// another row's state.
				if (!selected_values.containsKey(id) || !selected_values.get(id)) {
					holder.check.setChecked(false);
				}else{
					holder.check.setChecked(true);
					last_checked = position; // 上一次选中的项
				}
				
				//将编辑时传入的选中数据同步到当前列表
				String ids = edit_devIds.substring(0, edit_devIds.length());
				String types = edit_eneTypes.substring(0, edit_eneTypes.length());
				// When this row is in the passed selection, every passed id and type is marked
				// selected, not only this row's.
				if(!TextUtils.isEmpty(ids)  && ("," + ids).contains("," + details.get(position).getId() + ",")){
					holder.check.setChecked(true);
					if(!ids.contains(",")){
						int s_id = Integer.parseInt(ids);
						selected_values.put(s_id, true);
					}else{
						// split drops the trailing empty piece, so "5,12," gives just "5" and
						// "12".
						String arr[] = ids.split(","); //devIds以逗号结尾
						for(int i =0; i< arr.length; i ++){
							int s_id = Integer.parseInt(arr[i]);
							selected_values.put(s_id, true);
						}
					}
					if(!types.contains(",")){
						eneType_values.put(types, true);
					}else{
						String arr[] = types.split(","); //eneTypes以逗号分隔
						for(int i =0; i< arr.length; i ++){
							eneType_values.put(arr[i], true);
						}
					}
					selected_values.put(details.get(position).getId(), true);
					eneType_values.put(details.get(position).getEneType(), true);
				}
				
			}
			
			
			// The arrow follows the row's showChild flag.
			if (!detail.isShowChild()) 
				holder.img.setBackgroundResource(R.drawable.fold_up);
			else
				holder.img.setBackgroundResource(R.drawable.unfold);
			
			if("0".equals(detail.getDevNum()) || type==201){ //无子电表或为搜索结果时隐藏展开图标
				holder.img.setVisibility(View.GONE);
			}
				
			int padding = (int) (0.028125 * width);

			holder.img.getLayoutParams().width = (int) (0.046875 * width);
			holder.img.getLayoutParams().height = (int) (0.046875 * width);
			holder.parent.getLayoutParams().height = (int) (0.07922535211267606 * height);
			holder.check.getLayoutParams().width = (int) (0.078125 * width);
			holder.check.getLayoutParams().height = (int) (0.078125 * width);

			// Each level adds one step of indent: a level 2 row gets three times the base padding,
			// while search hits stay flat.
			int p_padding = padding * (detail.getLevel() + 1);
			if (type == 201)
				p_padding = padding;
			holder.parent.setPadding(p_padding, 0, padding, 0);
			viewMap.put(position, holder.check);
			
			// The slide icon shows only when the checkbox is hidden.
			if(holder.check.getVisibility()==View.VISIBLE){
				holder.slide.setVisibility(View.INVISIBLE);
			}else{
				holder.slide.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout parent, cover;
			ImageView img;
			CheckBox check;
			TextView meter_name;
			ImageView slide;

			public ViewHolder(View view) {
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				img = (ImageView) view.findViewById(R.id.img);
				meter_name = (TextView) view.findViewById(R.id.meter_name);
				cover = (RelativeLayout) view.findViewById(R.id.cover);
				check = (CheckBox) view.findViewById(R.id.check);
				slide = (ImageView) view.findViewById(R.id.slide);
				view.setTag(this);
			}
		}

	}


	/**
	 * Binds the adapter and the tap handler that folds and unfolds branches.
	 */
	protected void initSwipeListView() {
		adapter = new SubListAdapter();
		swipeListView.setAdapter(adapter);
		swipeListView.setDivider(new ColorDrawable(Color
				.parseColor("#f2f2f2")));
		swipeListView.setDividerHeight(1);
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on search results are ignored, since those rows are not placed in the tree.
				if (type != 201) {
					meter_position = position;
					MeterDetail detail = details.get(position);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					// 已展开时折叠：从显示列表中移除其所有子电表
					if (save_status.size() > 0
							&& save_status.containsKey(detail.getId())
							&& save_status.get(detail.getId())
							&& detail.isShowChild()) {
						save_status.put(detail.getId(), false); // 折叠
						detail.setShowChild(false);
						details_temp.get(getPosition(detail.getId())).setShowChild(false);
						list.clear();
						findDeleteIds(position);
						details.removeAll(list);
						adapter.notifyDataSetChanged();
						img.setBackgroundResource(R.drawable.fold_up);
					} else {
						// A branch loaded before is reopened from details_temp; otherwise its
						// children are requested and inserted when the reply arrives.
						if (save_status.containsKey(detail.getId())) {
							unfold(position);
						} else {
							getMeterSubList();
						}
						save_status.put(detail.getId(), true);
						
						details_temp.get(getPosition(detail.getId())).setShowChild(true);
						if(!detail.isShowChild()){
							img.setBackgroundResource(R.drawable.fold_up);
						}else{
							img.setBackgroundResource(R.drawable.unfold);
						}
						
						detail.setShowChild(true);
					}
				}

			}
		});
	}
	
	
	

	/**
	 * Appends the names of the loaded meter types to the spinner's data; a non-empty spinner then
	 * reports a selection, which loads the sub-list.
	 */
	protected void getMeterType() {
		for (int i = 0; i < meters.size(); i++) {
			types.add(meters.get(i).getMeterName());
		}
		typeAdapter.notifyDataSetChanged();
	}

	
	
	/**
	 * Finds an id's index in details_temp by linear search, returning 0 when the id is not there.
	 */
	private int getPosition(int id){
		int position = 0;
		for(int i = 0; i < details_temp.size(); i ++){
			if(details_temp.get(i).getId() == id){
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Scans details_temp backwards and inserts each direct child right after the row, so children
	 * keep their stored order; grandchildren are not re-added here.
	 */
	private void unfold(int p) {
		String id = details.get(p).getId() + "";
		for(int i = details_temp.size()-1; i >= 0; i --){
			if(details_temp.get(i).getParentId().equals(id)){ //找到父节点下的子节点, 并载入进ui界面数据的集合进行显示
				details.add(p+1,details_temp.get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the rows gathered by findDeleteIds for the current fold; cleared before each fold.
	 */
	List<MeterDetail> list = new ArrayList<MeterDetail>();
	int last_checked = -1;
	/**
	 * Gathers the children of row p and, recursively, their children, and marks each as not
	 * showing its children in details_temp.
	 */
	private void findDeleteIds(int p) {
		MeterDetail detail = details.get(p);
		String id = detail.getId() + "";
		for(int i = 0; i < details.size(); i ++){
			if(details.get(i).getParentId().equals(id)){
				list.add(details.get(i));
				details_temp.get(getPosition(details.get(i).getId())).setShowChild(false);  //被折叠的子菜单的子菜单项也被折叠
				for(int j = 0; j < details.size(); j ++){
					String s_id = details.get(i).getId() + "";
					if(details.get(j).getParentId().equals(s_id)){
						list.add(details.get(j));
						details_temp.get(getPosition(details.get(j).getId())).setShowChild(false);
						findDeleteIds(j); //找到本身id下的子节点后再次找子节点的子节点
					}
				}
			}
		}
	}

	/**
	 * Swaps the list for the empty-state layout.
	 */
	protected void showNoDataLy() {
		no_data_ly.setVisibility(View.VISIBLE);
		swipeListView.setVisibility(View.GONE);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

}
