/*
 * Screen for adding or editing a meter: the user picks an energy type, ticks monitoring indicators
 * and may enter a rate, and the choice is then posted to the server. Energy types come from the
 * cached login JSON. Picking one in the spinner requests that type's indicators, and the reply
 * fills indexes_list, which the inner adapter shows as checkbox rows. Ticked rows are kept in
 * selected_indexes by list position and joined into a comma-separated id string when saving.
 * Network callbacks reach the UI through handler messages 102 (indicators loaded) and 103 (show
 * message, close on success).
 */
package com.cylelix.elecbee.company_center.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.KPI;
import com.cylelix.elecbee.bean.Meter;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ResizeViewUtil;
import com.cylelix.elecbee.util.T;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class MeterParamsSettingActivity extends BaseActivity{
	ImageView back,img;
	Spinner en_type;
	TextView meter_index,rate_unit;
	View space;
	Button save;
	SwipeMenuListView swipe;
	/**
	 * Indicators for the currently chosen energy type; positions in this list are both the
	 * adapter's row positions and the keys of selected_indexes.
	 */
	List<KPI> indexes_list = new ArrayList<KPI>();
	/**
	 * Index i here corresponds to spinner position i+1, because type_names has a placeholder at
	 * position 0.
	 */
	List<EnergyType> energy_list = new ArrayList<EnergyType>();
	List<String> type_names = new ArrayList<String>();
	Map<Integer, Boolean> selected_indexes = new HashMap<Integer,Boolean>();//用来存储勾选的监控指标
	ArrayAdapter<String> adapter;
	/**
	 * Written by the network callbacks and shown as a toast by handler case 103.
	 */
	String mesg = "";
	/**
	 * Index into energy_list, i.e. the spinner position minus one.
	 */
	int selected_position = 0;//选中的能源类型项
	int type;//0,添加；1：修改。标示是添加仪表或者修改仪表
	EditText rate;
	Meter meter;
	RelativeLayout btn_ly,top;
	RelativeLayout type_rl,rate_rl;//rate_rl费率设置，默认隐藏
	
	KPIsAdapter kpiAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_params_setting);
		type = getIntent().getIntExtra("type", 0);
		// Must run before initViews: the spinner adapter wraps type_names, and edit mode looks up
		// the meter's type in energy_list.
		getEnergyType();
		initViews();
		// Accepts digits with an optional dot and optional fraction digits: "12.5" and "3." match,
		// ".5" and "1.2.3" do not. It is only read by checkValue when save is clicked.
		pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
	}
	
	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		btn_ly = (RelativeLayout) findViewById(R.id.btn_rl);
		type_rl = (RelativeLayout) findViewById(R.id.type_rl);
		back = (ImageView) findViewById(R.id.back);
		swipe = (SwipeMenuListView) findViewById(R.id.swip_list);
		en_type = (Spinner) findViewById(R.id.en_type);
		save = (Button) findViewById(R.id.save);
		img = (ImageView) findViewById(R.id.img);
		meter_index = (TextView) findViewById(R.id.meter_index);
		space = (View) findViewById(R.id.space);
		rate_rl = (RelativeLayout) findViewById(R.id.rate_rl);
		rate = (EditText) findViewById(R.id.rate);
		rate_unit = (TextView) findViewById(R.id.rate_unit);
		resizeViews();
		adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, type_names);
		en_type.setAdapter(adapter);
		//判断是添加仪表还是修改仪表
		if (type != 1) {
			en_type.setSelection(0);
		}else {
			meter = (Meter) getIntent().getExtras().get("meter");
			if(meter!=null){
				for(int i=0;i<energy_list.size();i++){
					if(meter.getEneType().equals(energy_list.get(i).getEneType())){
						// +1 skips the placeholder entry at spinner position 0.
						en_type.setSelection(i+1);
						String value = meter.getRateValue();
						// A stored rate of "0" is shown as an empty field, matching saving, which
						// sends "0" for an empty field.
						if("0".equals(value)){
							value = "";
						}
						rate.setText(value);
						rate.setSelection(value.length());
					}
				}
			}
		}
		// kpiAdapter is not created yet at this point, which is why clearSwipe checks it for null.
		clearSwipe();
		en_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder, so it empties the indicator list instead of
				// loading one.
				if (position != 0) {
					selected_position = position-1;
					// Old selections are keyed by positions in the previous type's list and would
					// tick the wrong rows of the new list.
					selected_indexes.clear();
					rate_unit.setText("元/"+energy_list.get(selected_position).getUnitName());
					getIndexes(position - 1);
				}else {
					clearSwipe();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		swipe.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
		swipe.setDividerHeight(1);
		kpiAdapter = new KPIsAdapter();
		swipe.setAdapter(kpiAdapter);
		
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		if (type == 1) {
			// In edit mode the energy type cannot be changed; only indicators and rate can.
			en_type.setEnabled(false);
		}
	}
	
	private void clearSwipe() {
		indexes_list.clear();
		if (kpiAdapter != null) {
			kpiAdapter.notifyDataSetChanged();
		}
		// Recomputes the list height after emptying so the screen shrinks to match.
		ResizeViewUtil.setListViewHeightBasedOnChildren(swipe);
	}
	
	private void getIndexes(final int position) {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		params.put("eneType", energy_list.get(position).getEneType());
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryEneParam.do", params,
				new RequestListener() {
					@Override
					public void requestSuccess(Object tag, String jsonString) {
						Map<?, ?> map = JsonUtils.jsonToMap(jsonString);
						String info = FormatJSON.format(jsonString, "info");
						// Only the "info" key fills the list; a "msg" value is stored but not
						// shown on this success path. If parsing throws, the trace is printed,
						// indexes_list keeps its earlier content and no 102 is sent.
						for (Object o : map.keySet()) {
							if (o.equals("info")) {
								try {
									List<KPI> list = new ArrayList<KPI>();
									Gson gson = new Gson();
									list = gson.fromJson(info, new TypeToken<List<KPI>>() {
													}.getType());
									indexes_list.clear();
									kpiAdapter.notifyDataSetChanged();
									ResizeViewUtil.setListViewHeightBasedOnChildren(swipe);
									indexes_list.addAll(list);
									// The adapter refresh, and in edit mode the pre-ticking,
									// happen in handler case 102.
									handler.sendEmptyMessage(102);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (o.equals("msg")) {
								mesg = map.get(o).toString();
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError volleyError) {
						mesg = "获取监控指标失败";
						handler.sendEmptyMessage(103);
					}
				});

	}
	
	private void update_KPI(final int position) {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/updateMeterInfo.do", params,
				new RequestListener() {
					@Override
					public void requestSuccess(Object tag, String jsonString) {
						Map<?, ?> map = JsonUtils.jsonToMap(jsonString);
						String info = FormatJSON.format(jsonString, "info");
						for (Object o : map.keySet()) {
							if (o.equals("info")) {
								try {
									List<KPI> list = new ArrayList<KPI>();
									Gson gson = new Gson();
									list = gson.fromJson(info, new TypeToken<List<KPI>>() {
													}.getType());
									indexes_list.clear();
									kpiAdapter.notifyDataSetChanged();
									ResizeViewUtil.setListViewHeightBasedOnChildren(swipe);
									indexes_list.addAll(list);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (o.equals("msg")) {
								mesg = map.get(o).toString();
								handler.sendEmptyMessage(101);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError volleyError) {
						mesg = "获取监控指标失败";
						handler.sendEmptyMessage(103);
					}
				});
	}
	
	private void resizeViews(){
		// Sizes are fractions of the inherited width and height; with width 640, padding is 15 px
		// and img is 40 by 11 px.
		int padding = (int)(width*0.0234375);//边距
		int img_w = (int)(width*0.0625);
		int img_h = (int)(width*0.0171875);
		// With height 568 the title bar becomes 45 px tall.
		top.getLayoutParams().height = (int)(height*0.07922535211267606);
		btn_ly.getLayoutParams().height = (int)(height*0.11003521126760564);
		back.getLayoutParams().width = (int)(width*0.09375);
		back.getLayoutParams().height = (int)(width*0.09375);
		space.getLayoutParams().height = (int)(height*0.017605633802816902);
		
		meter_index.getLayoutParams().height = (int)(height*0.04401408450704225);
		save.getLayoutParams().width = (int)(width*0.2890625);
		save.getLayoutParams().height = (int)(width*0.1015625);
		type_rl.getLayoutParams().height = (int)(height*0.07042253521126761);
		en_type.getLayoutParams().height = (int)(width*0.11875);
		en_type.getLayoutParams().width = (int)(width*0.46875);
		img.getLayoutParams().width = img_w;
		img.getLayoutParams().height = img_h;
		rate_rl.getLayoutParams().height = (int)(height*0.07042253521126761);
		
		en_type.setPadding(padding, 0, (int)(width*0.05625), 0);
		top.setPadding(padding, 0, 0, 0);
		type_rl.setPadding(padding, 0, padding, 0);
		meter_index.setPadding(padding, 0, 0, 0);
		rate_rl.setPadding(padding, 0, padding, 0);
		
	}
	
	public void getEnergyType() {
		// Types come from the stored "login_info" JSON; if it has no "eneType" key or parsing
		// fails, energy_list stays empty and the spinner holds only the placeholder.
		String result = PreferenceUtils.getString(MeterParamsSettingActivity.this, "login_info");
		Map<?, ?> myMap = JsonUtils.jsonToMap(result);
		for (Object o : myMap.keySet()) {
			if (o.equals("eneType")) {
				try {
					Gson gson = new Gson();
					energy_list = gson.fromJson(
							myMap.get("eneType").toString(),
							new TypeToken<List<EnergyType>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (EnergyType et : energy_list) {
			type_names.add(et.getEneTypeName());
		}
		// Inserted after the names so each energy_list index i sits at spinner position i+1.
		type_names.add(0, "请选择能源类型");

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// An invalid rate stops both the add and the edit request.
			if (checkValue()) {
				if (type != 1) {
					saveMeter();
				} else {
					updateMeter();
				}
			}

			break;

		default:
			break;
		}
	}
	
	Pattern pattern;
	private boolean checkValue() {
		String value = rate.getText().toString();
		boolean isRight = pattern.matcher(value).matches();
		// An empty field is allowed and is sent as "0". "0." matches the pattern but is rejected
		// explicitly, while for example "1." still passes and "abc" fails.
		if (!TextUtils.isEmpty(value) && (!isRight||"0.".equals(value))) {
			T.show(this, "费率输入格式有误", Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}
	private void updateMeter() {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		// Unlike saveMeter, no check is made here that at least one indicator is ticked.
		params.put("paramId", getSelectedParamIds());
		params.put("entId", PreferenceUtils.getString(MeterParamsSettingActivity.this, "entId"));
		params.put("meterId", meter.getMeterId());
		String value = rate.getText().toString();
		if(TextUtils.isEmpty(value)){
			value = "0";
		}
		params.put("rateValue", value);
		IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/updateMeterInfo.do", params, new RequestListener() {
					@Override
					public void requestSuccess(Object tag, String jsonString) {
						Map<?, ?> map = JsonUtils.jsonToMap(jsonString);
						for (Object o : map.keySet()) {
							// isUpdateSuccess is only set when "status" parses as true, and
							// message 103 is only sent when the reply has a "msg" key, so a reply
							// without "msg" shows nothing and leaves the screen open.
							if (o.equals("status")) {
								if (Boolean.parseBoolean(map.get(o).toString())) {
									isUpdateSuccess = true;
								}
							}
							if (o.equals("msg")) {
								mesg = map.get(o).toString();
								handler.sendEmptyMessage(103);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError volleyError) {
						mesg = "请求失败，请稍后重试";
						handler.sendEmptyMessage(103);
					}
				});
	}
	
	boolean isUpdateSuccess = false;
	private void saveMeter() {
		Map<String, Object> params = APIAuthorUtil.getParams(this);
		String type_name = "";
		try {
			// The energy type's name is sent as the meter name, URL-encoded as UTF-8; if encoding
			// throws, an empty name is sent.
			type_name = URLEncoder.encode(energy_list.get(selected_position).getEneTypeName().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String params_ids = getSelectedParamIds();
		// At least one ticked indicator is required before the add request is sent.
		if(TextUtils.isEmpty(params_ids)){
			Toast.makeText(this, R.string.no_params, Toast.LENGTH_SHORT).show();
		}else {
			params.put("paramId", params_ids);
			params.put("eneType", energy_list.get(selected_position).getEneType());
			params.put("entId", PreferenceUtils.getString(MeterParamsSettingActivity.this, "entId"));
			params.put("meterName", type_name);
			String value = rate.getText().toString();
			if(TextUtils.isEmpty(value)){
				value = "0";
			}
			params.put("rateValue", value);
			IRequest.post(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/saveMeterInfo.do", params,
					new RequestListener() {
						@Override
						public void requestSuccess(Object tag, String jsonString) {
							Map<?, ?> map = JsonUtils.jsonToMap(jsonString);
							for (Object o : map.keySet()) {
								if (o.equals("status")) {
									if (Boolean.parseBoolean(map.get(o).toString())) {
										isUpdateSuccess = true;
									}
								}
								if (o.equals("msg")) {
									mesg = map.get(o).toString();
									handler.sendEmptyMessage(103);
								}
							}
						}

						@Override
						public void requestError(Object tag,
								VolleyError volleyError) {
							mesg = "请求失败，请稍后重试";
							handler.sendEmptyMessage(103);
						}
					});
		}

	}
	
	/**
	 * Joins the paramIds of rows whose stored value is true. With ids a, b, c, d and selections
	 * {0:true, 2:false, 3:true} the result is "a,d", or "" when nothing is ticked. Order follows
	 * HashMap key order, and the keys are valid only while indexes_list is unchanged.
	 */
	private String getSelectedParamIds() {
		String params_ids = "";
		Set<Integer> keys = selected_indexes.keySet();
		for (Integer key : keys) {
			if (selected_indexes.get(key)) {
				params_ids += indexes_list.get(key).getParamId() + ",";
			}
		}
		// Drops the trailing comma left by the loop.
		if(!TextUtils.isEmpty(params_ids)) params_ids = params_ids.substring(0, params_ids.lastIndexOf(","));
		return params_ids;
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 102://获取监控指标列表
				kpiAdapter.notifyDataSetChanged();
				// Recomputes the list's height for the newly loaded rows.
				ResizeViewUtil.getTotalHeightofListView(swipe);
				// In edit mode, after a 20 ms delay, each id in the meter's comma-separated
				// paramId is matched to a list position, recorded in selected_indexes and ticked
				// on the row view if getChildAt returns one. Rows without a view read the tick
				// from selected_indexes when the adapter binds them.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (type == 1) {
							String params_ids = meter.getParamId();
							String[] ids = params_ids.split(",");
							for (String id : ids) {
								for (int i = 0; i < indexes_list.size(); i++) {
									if (id.equals(indexes_list.get(i).getParamId())){
										selected_indexes.put(i, true);
										View child = swipe.getChildAt(i);
										if (child != null) {
											CheckBox check = (CheckBox) child.findViewById(R.id.check);
											check.setChecked(true);
										}
									}
								}
							}
						}
					}
				}, 20);
				// The rate row is shown once indicators for a type have loaded.
				rate_rl.setVisibility(View.VISIBLE);
				break;
			case 103://添加或者修改仪表之后的回调
				Toast.makeText(MeterParamsSettingActivity.this, mesg, Toast.LENGTH_SHORT).show();
				// The preference flags are set and the screen is closed only after a reply whose
				// status was true; otherwise the user stays to retry.
				if (isUpdateSuccess) {
					PreferenceUtils.setBoolean(MeterParamsSettingActivity.this,"add_success", true);
					PreferenceUtils.setBoolean(MeterParamsSettingActivity.this,"another", true);
					finish();
				}
				break;
			}
			return false;
		}
	});
	
	class KPIsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return indexes_list.size();
		}

		@Override
		public String getItem(int position) {
			return indexes_list.get(position).getParamName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.energy_indexes_item, null);
				new ViewHolder(convertView);
			}
			// The holder is always present here, since the ViewHolder constructor stores itself as
			// the view's tag.
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			String index = indexes_list.get(position).getParamName();
			String unit = indexes_list.get(position).getParamUnit();
			// Each row reads as "name (unit)".
			holder.index_name.setText(index+" ("+unit+")");
			// Positions with no entry, or with false, show unchecked; the state is set on every
			// bind because row views are reused.
			holder.check.setChecked(Boolean.TRUE.equals(selected_indexes.get(position)));
			
			int padding = (int)(width*0.028125);//边距
			holder.parent.getLayoutParams().height = (int)(height*0.07042253521126761);
			holder.check.getLayoutParams().width = (int)(width*0.078125);
			holder.check.getLayoutParams().height = (int)(width*0.078125);
			holder.parent.setPadding(padding, 0, padding, 0);
			final int index_final = position;
			
			//添加默认勾选第一项
			if (type != 1) {
				// In add mode the first row starts ticked. The containsKey check applies this only
				// once, so a user's untick, stored as false, is not overridden when the row is
				// bound again.
				if (position == 0 && !selected_indexes.containsKey(index_final)) {
					holder.check.setChecked(true);
					selected_indexes.put(index_final, true);
				}
			}
			
			// The listener is attached again on every bind because a reused view would otherwise
			// still write to the position it showed before.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.check.isChecked()) {
						selected_indexes.put(index_final, true);
					}else {
						selected_indexes.put(index_final, false);
					}
				}
			});
			
			return convertView;
		}
		
		
		class ViewHolder {
			TextView index_name;
			CheckBox check;
			RelativeLayout parent;

			public ViewHolder(View view) {
				
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				index_name = (TextView) view.findViewById(R.id.index);
				check = (CheckBox) view.findViewById(R.id.check);
				// Stored as the tag so getView can take the holder back from a reused view without
				// searching it again.
				view.setTag(this);
			}
		}
		
	}

}
