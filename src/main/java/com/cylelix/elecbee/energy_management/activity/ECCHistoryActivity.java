/*
 * Shows a unit's history records grouped by date and lets the user pick the unit from a spinner
 * and a start and end date. Choosing a unit or confirming a date calls getHistory, which fetches
 * JSON and builds one list of ECCHistoryData per date key in historyDatas; ECCHisAdapter then
 * draws one row per group. In edit mode the row checkboxes fill selected, getSelected turns that
 * map into a comma-joined time string, delete sends it, and the handler removes the matching
 * groups when the server reports success. Tapping a row opens AddECCActivity; an "add_success"
 * broadcast then updates that same group in place.
 */
package com.cylelix.elecbee.energy_management.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.UseEnergyAdapter;
import com.cylelix.elecbee.bean.ECC;
import com.cylelix.elecbee.bean.ECCHistoryData;
import com.cylelix.elecbee.bean.EnergyData;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.GetDateUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.T;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能效单元历史数据
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ECCHistoryActivity extends BaseActivity implements View.OnClickListener {

	ImageButton back;
	Button create;
	RelativeLayout top, rl, rl1;// top:头部区域 ; rl 能效单元分类下拉框区域
	SwipeMenuListView swipeListView;// 能效单元历史数据列表
	Spinner spinner;// 能效单元分类下拉框
	ArrayAdapter<String> s_adapter;// 能效单元分类下拉框适配器
	ArrayList<String> eccs;// 能效单元名称
	TextView edit, startDate, endDate;
	ECCHisAdapter adapter;
	GetDateUtils getDate;
	WheelMain wheelMain;
	ArrayList<ECC> ecc_list;// 能效单元
	ECC ecc;
	/**
	 * Screen size is read once when the activity is created, and every proportional layout size
	 * below is computed from these two values.
	 */
	int eccId, width = MyApplication.screenWidth,
			height = MyApplication.screenHeight;
	String key;
	LinearLayout no_data_ly;
	/**
	 * Each inner list holds the records of one date, and all of them carry the same time; adapter
	 * positions index this outer list directly.
	 */
	List<List<ECCHistoryData>> historyDatas = new ArrayList<List<ECCHistoryData>>();// 能效单元历史数据
	// 能效单元历史数据的副本
	List<List<ECCHistoryData>> historyDatas_temp = new ArrayList<List<ECCHistoryData>>();
	View space;// space: 能效单元下拉框 与过滤时间 中间的空隙
	RelativeLayout bottom_menu;
	ImageView multi_delete;
	/**
	 * Maps an adapter position to its checkbox state. Its keys are positions, so it must be
	 * cleared whenever the rows are rebuilt or removed.
	 */
	Map<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
	int selected_positon = 0;
	String unit = "";
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Position of the row last opened for editing; -1 means none, and the receiver ignores
	 * broadcasts until a row has been tapped.
	 */
	int onClickPosition = -1;
	IntentFilter filter = new IntentFilter();
	DataUpdateReceiver receiver = new DataUpdateReceiver();
	boolean isEdit = false, isDeleteShow = false, isRemoveSuccess = false;
	String mesg = "";
	String start = "", end = "";
	Animation show_animation, hide_animation;
	boolean isFirst = true;
	/**
	 * Incremented by each getHistory call; a response is used only if its captured id still equals
	 * this value.
	 */
	int historyRequestId = 0;
	/**
	 * Comma-terminated list of the selected group times, e.g. two groups with times A and B give
	 * "A,B,". Both delete and the handler read it.
	 */
	String time = "";
	// 存放选中的列表的位置
	List<Integer> selected_positions = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecc_his);
		// The unit names and the ECC list are used as parallel lists: a spinner position selects
		// the ECC at the same index in ecc_list.
		eccs = (ArrayList<String>) getIntent().getExtras().getSerializable(
				"eneTypeName");
		ecc_list = (ArrayList<ECC>) getIntent().getExtras().getSerializable(
				"eccs");
		getDate = new GetDateUtils();
		// Must run after the extras are read, because the spinner adapter is built from eccs.
		initViews();
		show_animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		hide_animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		if (eccs != null && eccs.size() > 0) {
			// Gives eccId a value before the spinner reports its first selection.
			eccId = ecc_list.get(0).getId();
		}
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back = (ImageButton) findViewById(R.id.back);
		swipeListView = (SwipeMenuListView) findViewById(R.id.swip_list);
		edit = (TextView) findViewById(R.id.edit);
		rl = (RelativeLayout) findViewById(R.id.rl);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		spinner = (Spinner) findViewById(R.id.spinner);
		startDate = (TextView) findViewById(R.id.start);
		endDate = (TextView) findViewById(R.id.end);
		space = findViewById(R.id.space);
		no_data_ly = (LinearLayout) findViewById(R.id.no_data_ly);
		space = findViewById(R.id.space);
		create = (Button) findViewById(R.id.create);
		bottom_menu = (RelativeLayout) findViewById(R.id.bottom_menu);
		multi_delete = (ImageView) findViewById(R.id.multi_delete);
		back.setOnClickListener(this);
		create.setOnClickListener(this);
		edit.setOnClickListener(this);
		multi_delete.setOnClickListener(this);

		initSwipeListView();
		resizeViews();
		s_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_his,
				eccs);
		s_adapter.setDropDownViewResource(R.layout.spinner_item_his);
		spinner.setAdapter(s_adapter);
		// Android spinners also report their initial selection, so this callback is where the
		// first history load starts; getHistory is otherwise called only from the date picker.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(14);
				ecc = ecc_list.get(position);
				selected_positon = position;
				eccId = ecc.getId();
				unit = ecc.getProductUnit();
				// The old unit's rows are cleared and redrawn empty at once, before the new
				// request completes.
				historyDatas.clear();
				adapter.notifyDataSetChanged();
				getHistory();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Sets start and end before the spinner callback issues the first request, which reads
		// both fields.
		getWeekTime();
		back.setOnClickListener(this);
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
	}

	private void getWeekTime() {
		// start and end hold the hyphenated form that getHistory sends; the labels show the same
		// dates through getTimeFormat.
		start = getDate.getStartOfWeek();
		end = getDate.getToday();
		startDate.setText(getTimeFormat(getDate.getStartOfWeek()));
		endDate.setText(getTimeFormat(getDate.getToday()));
	}

	/**
	 * Expects exactly three hyphen-separated parts, e.g. "Y-M-D" becomes "Y年M月D日"; showDatePicker
	 * converts that text back to the hyphenated form.
	 */
	private CharSequence getTimeFormat(String time) {
		String[] date = time.split("-");
		return new StringBuilder(date[0]).append("年").append(date[1]).append("月")
				.append(date[2]).append("日").toString();
	}

	private void resizeViews() {
		// Sizes follow a 640-wide, 568-high design: on a 640x568 screen the buttons are 60px, the
		// padding 15px, the bar rows 45px, the spacer 10px and the bottom menu 80px.
		int btn_width = (int) (width * 0.09375);
		int btn_height = (int) (width * 0.09375);
		int padding = (int) (15.0 / 640 * width);
		int item_height = (int) (45.0 / 568 * height);
		top.getLayoutParams().height = item_height;
		rl.getLayoutParams().height = item_height;
		rl1.getLayoutParams().height = item_height;
		space.getLayoutParams().height = (int) (1.0f / 64 * width);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		bottom_menu.getLayoutParams().height = (int) (0.125 * width);
		multi_delete.getLayoutParams().width = btn_width;
		multi_delete.getLayoutParams().height = btn_height;
		top.setPadding(padding, 0, padding, 0);
		rl.setPadding(padding, 0, padding, 0);
		rl1.setPadding(padding, 0, padding, 0);
		swipeListView.setPadding(padding, 0, padding, 0);
	}

	protected void initSwipeListView() {
		adapter = new ECCHisAdapter();
		swipeListView.setAdapter(adapter);
		swipeListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The gap between rows is a transparent divider 1/64 of the screen width, i.e. 10px at 640
		// wide.
		swipeListView.setDividerHeight((int) (1.0f / 64 * width));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// While editing, back only leaves edit mode: it restores the label, hides the delete
			// bar and hides the checkboxes, without finishing the activity.
			if (isEdit) {
				edit.setText(R.string.edit_title);
				hideDelete();
				showCheck(View.GONE);
				isEdit = false;
			} else {
				finish();
			}
			break;
		case R.id.edit:
			isEdit = isEdit ? false : true;
			if (isEdit) {
				edit.setText(R.string.cancel);
				showCheck(View.VISIBLE);
				showDelete();
			} else {
				edit.setText(R.string.edit_title);
				showCheck(View.GONE);
				hideDelete();
			}
			break;
		case R.id.start:
			showDatePicker(startDate, 0);
			break;
		case R.id.end:
			showDatePicker(endDate, 1);
			break;
		case R.id.create:
			Intent intent = new Intent(this, AddECCActivity.class);
			Bundle bundle = new Bundle();
			// ecc stays null until the spinner reports a selection, so the new-record screen
			// receives whatever unit is selected at that moment.
			bundle.putSerializable("ecc", ecc);
			bundle.putSerializable("eccs", ecc_list);
			bundle.putSerializable("eneTypeName", eccs);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.multi_delete:
			// Rebuilds selected_positions and time from the checkbox map before deciding whether
			// there is anything to delete.
			getSelected();
			if (selected_positions.size() > 0) {
				delete();
			} else {
				T.show(ECCHistoryActivity.this, "请选择删除记录", 1);
			}
			break;
		}
	}

	private void showCheck(int visible) {
		// Leaving or entering edit mode drops every selection, and each attached row's checkbox is
		// reset to match.
		selected.clear();
		// Only rows currently attached to the list are touched; rows drawn later get the right
		// visibility from isEdit in getView.
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View view = swipeListView.getChildAt(i);
			if (view != null) {
				RelativeLayout ly = (RelativeLayout) view
						.findViewById(R.id.cover);
				CheckBox check = (CheckBox) view.findViewById(R.id.check);
				ImageView more = (ImageView) view.findViewById(R.id.more);
				ly.setVisibility(visible);
				check.setChecked(false);
				more.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getSelected() {
		time = "";
		selected_positions.clear();
		// Only entries marked true count. The order of the times follows the HashMap's key
		// iteration, and each group contributes the time of its first record.
		for (Integer p : selected.keySet()) {
			if (selected.get(p)) {
				time += historyDatas.get(p).get(0).getTime() + ",";
				selected_positions.add(p);
			}
		}
	}

	private void delete() {
		Map<String, Object> params = APIAuthorUtil
				.getParams(getApplicationContext());
		try {
			// Drops the trailing comma before URL-encoding, so "A,B," is sent as "A,B" with each
			// comma encoded as %2C. It is only called when at least one position was selected, so
			// time is never empty here.
			params.put(
					"startTime",
					URLEncoder.encode(time.substring(0, time.length() - 1),
							"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("eccId", eccId);
		IRequest.get(Constants.TAG,
				"http://203.0.113.10:8080/dmf/eneManageAction/deleteEntEccData.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						// The response map is scanned key by key. sendEmptyMessage only queues
						// message 100, so isRemoveSuccess is already set when the handler runs,
						// whichever of "status" or "msg" the loop reaches first.
						Map<?, ?> values = JsonUtils.jsonToMap(json);
						for (Object key : values.keySet()) {
							if (key.equals("status")) {
								if (Boolean.parseBoolean(values.get(key)
										.toString())) {
									isRemoveSuccess = true;
								}
							}

							if (key.equals("msg")) {
								mesg = values.get(key).toString();
								// No message is queued if the response has no "msg" key, and in
								// that case the list is not updated.
								handler.sendEmptyMessage(100);
							}
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						T.show(ECCHistoryActivity.this, R.string.request_failed, 1);
					}
				});
	}

	/**
	 * Created on the activity's thread, so the removal below runs on the UI thread and can change
	 * the adapter's data directly.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (isRemoveSuccess) {
					for (int i = 0; i < historyDatas.size(); i++) {
						List<ECCHistoryData> iterable_element = historyDatas
								.get(i);
						for (ECCHistoryData eccHistoryData : iterable_element) {
							// Substring test on the comma-joined string: a group is removed as
							// soon as any of its records has a time that appears in it.
							if (time.contains(eccHistoryData.getTime())) {
								historyDatas.remove(iterable_element);
								// 删除后下一项前移到当前位置
								i--;
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
					review();
				}
				// The server message is shown whether the delete succeeded or not.
				T.show(ECCHistoryActivity.this, mesg, 1);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 获取能效单元历史记录
	 */
	private void getHistory() {
		Map<String, Object> params = APIAuthorUtil
				.getParams(getApplicationContext());
		// Records the queried range as "start至end".
		key = new StringBuilder(start).append("至").append(end).toString();

		params.put("startTime", start);
		params.put("endTime", end);
		params.put("eccId", eccId);
		// Positions change with the new data, so old checkbox states are discarded.
		selected.clear();
		// Any response that arrives after a newer request was issued is ignored. For example,
		// switching units twice quickly gives ids 1 and 2, and the late reply for id 1 is dropped.
		final int requestId = ++historyRequestId;
		IRequest.get(Constants.TAG,
				"http://203.0.113.10:8080/dmf/eneManageAction/queryEccHistoryData.do",
				params, new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						if (requestId != historyRequestId) {
							return;
						}
						List<String> names = new ArrayList<String>();
						JSONArray array = FormatJSON.format(json, "list", true);
						JSONObject object = null;
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {// 最外层循环是用来迭代array中有多少个json
								try {
									object = array.getJSONObject(i);
									names.clear();
									// Each object's keys are date strings. Sorting them puts
									// yyyy-MM-dd dates in ascending order, so groups are added
									// oldest first.
									JSONArray arr_name = object.names();
									if (arr_name != null) {
										for (int p = 0; p < arr_name.length(); p++) {
											names.add(arr_name.get(p).toString());
										}
										// 日期排序
										Collections.sort(names);
										for (int k = 0; k < names.size(); k++) {
											String key = names.get(k);
											List<ECCHistoryData> data = new ArrayList<ECCHistoryData>();
											if (!TextUtils.isEmpty(key)) {
												// Each date key's array becomes one group, and every
												// record in it takes the key as its time.
												JSONArray arr = array
														.getJSONObject(i)
														.getJSONArray(key);
												for (int j = 0; j < arr
														.length(); j++) {
													JSONObject obj = arr
															.getJSONObject(j);
													ECCHistoryData history = new ECCHistoryData();
													history.setTime(key);
													history.setEnergy(obj
															.getString("energy"));
													history.setField(obj
															.getString("field"));
													history.setEneType(obj
															.getString("eneType"));
													history.setOutput(obj
															.getString("outPut"));
													data.add(history);
												}
												historyDatas.add(data);
												// The same group list object goes into both
												// collections.
												historyDatas_temp.add(data);
											}
										}
									} else {
										// An object with no keys ends the whole callback, which
										// skips the remaining objects, the empty-state toggle and
										// the adapter refresh.
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// With no groups the edit button is hidden and the empty-state layout
							// is shown instead of the list.
							if (historyDatas.size() == 0) {
								edit.setVisibility(View.GONE);
								no_data_ly.setVisibility(View.VISIBLE);
							} else {
								edit.setVisibility(View.VISIBLE);
								no_data_ly.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						T.show(ECCHistoryActivity.this, R.string.request_failed, 1);
					}
				});
	}

	protected void showNoDataLy() {

	}

	class ECCHisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyDatas.size();
		}

		@Override
		public String getItem(int position) {
			// The item is the field string of the group's first record.
			return historyDatas.get(position).get(0).getField();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.ecc_his_item, null);
				// The ViewHolder constructor stores itself as the view's tag, which the next line
				// reads back.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ECCHistoryData data = historyDatas.get(position).get(0);
			holder.time.setText(" " + data.getTime());
			// Fills the shared v_list field for this group; the adapter built on the next line
			// takes that list at once, before another row overwrites it.
			getUseEnergy(historyDatas.get(position));
			holder.use_value.setAdapter(new UseEnergyAdapter(
					ECCHistoryActivity.this, v_list));
			// The inner list is 40 design pixels tall per entry, e.g. three entries on a 640-wide
			// screen give 120px.
			holder.use_value.getLayoutParams().height = (int) ((v_list.size()) * 40 / 640.0 * width);
			holder.out_value.setText(" " + data.getOutput() + " " + unit);

			int index = position;
			// Checkbox taps are recorded by row position, which getSelected later turns into
			// times.
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.check.isChecked()) {
						selected.put(index, true);
					} else {
						selected.put(index, false);
					}
				}
			});
			// Recycled or newly shown rows take their edit-mode look from isEdit, not from
			// showCheck.
			if (isEdit) {
				holder.more.setVisibility(View.GONE);
				holder.cover.setVisibility(View.VISIBLE);
			} else {
				holder.cover.setVisibility(View.GONE);
				holder.more.setVisibility(View.VISIBLE);
			}
			// Recycled views keep their old checkbox state, so each row's state is restored from
			// selected; a missing key means unchecked.
			if (selected.containsKey(position)) {
				if (selected.get(position)) {
					holder.check.setChecked(true);
				} else {
					holder.check.setChecked(false);
				}
			} else {
				holder.check.setChecked(false);
			}
			holder.cover_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers which group is being edited, so that the add_success broadcast can
					// update it.
					onClickPosition = index;
					editValue(onClickPosition);
				}
			});
			// For example, at 640 wide the padding is 18px, the row sections are 40px high, the
			// icons 50px and the two labels 160px wide.
			int padding = (int) (0.028125 * width);
			int item_height = (int) (0.0625 * width);
			holder.parent.setPadding(padding, padding, padding, padding);
			holder.cover.setPadding(0, 0, padding, 0);
			holder.more.getLayoutParams().width = (int) (0.078125 * width);
			holder.more.getLayoutParams().height = (int) (0.078125 * width);
			holder.s_time.getLayoutParams().width = width / 4;
			holder.s_value.getLayoutParams().width = width / 4;
			holder.check.getLayoutParams().width = (int) (0.078125 * width);
			holder.check.getLayoutParams().height = (int) (0.078125 * width);
			holder.time_ly.getLayoutParams().height = item_height;
			holder.value_ly.getLayoutParams().height = item_height;
			return convertView;
		}

		class ViewHolder {
			RelativeLayout parent;// 整个item区域
			LinearLayout time_ly, value_ly;
			// time_ly:item上半部分显示时间的区域 ,value_ly:
			// item下半部分显示使用时间和用量数据的区域
			TextView time, s_time, s_value, out_value;// time:时间,s_time:单元时间,s_value:使用输出能效,out_value:输出能效
			ListView use_value; // use_value:使用能效ListView
			ImageView more;// more:查看或编辑详情
			CheckBox check; // check:多选框
			RelativeLayout cover, cover_all;
			// cover:滚动后item整体日期数据区域 ,cover_all:可点击编辑详情区域

			public ViewHolder(View view) {
				parent = (RelativeLayout) view.findViewById(R.id.parent);
				time_ly = (LinearLayout) view.findViewById(R.id.time_ly);
				value_ly = (LinearLayout) view.findViewById(R.id.value_ly);
				time = (TextView) view.findViewById(R.id.time);
				s_time = (TextView) view.findViewById(R.id.s_time);
				use_value = (ListView) view.findViewById(R.id.use_value);
				s_value = (TextView) view.findViewById(R.id.s_value);
				out_value = (TextView) view.findViewById(R.id.out_value);
				more = (ImageView) view.findViewById(R.id.more);
				check = (CheckBox) view.findViewById(R.id.check);
				cover = (RelativeLayout) view.findViewById(R.id.cover);
				cover_all = (RelativeLayout) view.findViewById(R.id.cover_all);
				view.setTag(this);
			}

		}

	}

	private void editValue(int position) {
		// Opens the editor in change mode with the group's date and the group's record list. The
		// list can be cast to Serializable because getHistory creates the groups as ArrayLists.
		Intent intent = new Intent(this, AddECCActivity.class);
		intent.putExtra("isChanged", true);
		intent.putExtra("startTime", historyDatas.get(position).get(0).getTime());
		Bundle bundle = new Bundle();
		bundle.putSerializable("ecc", ecc);
		bundle.putSerializable("history_data",
				(Serializable) historyDatas.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showDatePicker(final TextView tv, final int type) {
		MyDialog dialog = new MyDialog(this, R.style.Dialog, tv, false, 0,
				new MyDialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_confirm:
							switch (type) {
							case 0:
								// The chosen date is read back from tv and turned from "Y年M月D日"
								// into "Y-M-D". The old groups are cleared before the query,
								// because getHistory only appends.
								start = tv.getText().toString()
										.replace("年", "-").replace("月", "-")
										.replace("日", "");
								historyDatas.clear();
								historyDatas_temp.clear();
								getHistory();
								break;
							case 1:
								end = tv.getText().toString().replace("年", "-")
										.replace("月", "-").replace("日", "");
								historyDatas.clear();
								historyDatas_temp.clear();
								getHistory();
								break;
							}
						// The confirm case falls through to here, where it only breaks; other
						// views in the dialog do nothing.
						default:
							break;
						}
					}
				});
		dialog.show();
	}

	/**
	 * Scratch list that getUseEnergy rebuilds for every row that getView draws.
	 */
	List<EnergyData> v_list;

	/**
	 * Builds one entry per record: the name is comma field 1, and the value is the energy followed
	 * by comma field 2. For example, field "a,b,c" with energy 5 gives name "b" and value "5 c".
	 */
	public void getUseEnergy(List<ECCHistoryData> list) {
		v_list = new ArrayList<EnergyData>();
		for (ECCHistoryData data : list) {
			EnergyData d = new EnergyData();
			d.setEnergy_name(getField(data, 1));
			d.setEn_value(new StringBuilder(String.valueOf(data.getEnergy()))
					.append(" ").append(getField(data, 2)).toString());
			v_list.add(d);
		}
	}

	/**
	 * Any failure, such as a missing index or a null field, is caught and printed, and "" is
	 * returned.
	 */
	public String getField(ECCHistoryData data, int index) {
		String field = data.getField();
		String value = "";
		try {
			String[] array = field.split(",");
			value = array[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private boolean isReceiverRegistered = false;

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible; the flag keeps the receiver
		// registered only once, and onDestroy unregisters it.
		if (!isReceiverRegistered) {
			filter.addAction("add_success");
			registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}
		super.onStart();
	}

	class DataUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Applies the edited values to the group last opened through editValue; broadcasts
			// that arrive before any row was tapped are ignored.
			if (intent.getAction().equals("add_success") && onClickPosition >= 0) {
				String value = intent.getStringExtra("value");
				String output = intent.getStringExtra("output");
				List<ECCHistoryData> list = historyDatas
						.get(onClickPosition);
				for (int i = 0; i < list.size(); i++) {
					ECCHistoryData data = list.get(i);
					// value is a comma list in record order, and each record takes its own entry
					// as energy; every record takes the same output.
					String energy = getEnergy(value, i);
					data.setEnergy(energy);
					data.setOutput(output);
				}
				if (onClickPosition >= 0) {
					// Child views are indexed from the first visible row, so the row's view is
					// found by subtracting that position. A null view means the row is off screen,
					// and the data already updated is drawn when the row is bound again.
					View view = swipeListView.getChildAt(onClickPosition
							- swipeListView.getFirstVisiblePosition());
					if (view == null) {
						return;
					}
					TextView tv = (TextView) view.findViewById(R.id.out_value);
					tv.setText(new StringBuilder(String.valueOf(list.get(0)
							.getOutput())).append(" ")
							.append(unit).toString());
					ListView l_view = (ListView) view.findViewById(R.id.use_value);
					// Assumes the inner list's child rows follow the same order as the group's
					// records.
					for (int i = 0; i < l_view.getChildCount(); i++) {
						TextView tx = (TextView) l_view.getChildAt(i)
								.findViewById(R.id.output);
						tx.setText(" " + list.get(i).getEnergy() + " "
								+ getField(list.get(i), 2));
					}
				}
			}
		}
	}

	/**
	 * Drops the last character, the trailing comma, before splitting: "1,2,3," with i=1 gives "2",
	 * and with i=5 gives "".
	 */
	public String getEnergy(String value, int i) {
		String s = value.substring(0, value.length() - 1);
		String[] arr = null;
		if (!TextUtils.isEmpty(s)) {
			arr = s.split(",");
		}
		if (arr != null && arr.length > i) {
			return arr[i];
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void hideDelete() {
		isDeleteShow = false;
		// The hide animation is set before the view is hidden, and the show animation only after
		// it becomes visible.
		bottom_menu.setAnimation(hide_animation);
		bottom_menu.setVisibility(View.GONE);
	}

	private void showDelete() {
		isDeleteShow = true;
		bottom_menu.setVisibility(View.VISIBLE);
		bottom_menu.setAnimation(show_animation);
	}

	/**
	 * Resets edit state after a successful delete. The relayout that notifyDataSetChanged
	 * requested runs after the handler returns, so the rebuilt rows read isEdit as false and show
	 * no checkboxes.
	 */
	private void review() {
		edit.setText(R.string.edit_title);
		hideDelete();
		isRemoveSuccess = false;
		selected.clear();
		selected_positions.clear();
		isEdit = false;
		isDeleteShow = false;
	}
}
