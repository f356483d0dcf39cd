/*
 * Shows a pageable, pull-to-refresh list of energy history readings grouped by device name,
 * filtered by a date range and an optional energy type. The day, week and month buttons and the
 * two date-picker dialogs change the range, and each change goes through update(), which clears
 * every buffer, resets page to 1 and sends a history request. requestSuccess parses that response
 * into parallel per-device lists that are shared by reference with DevAllHistoryAdapter, so they
 * must be changed in place and followed by notifyDataSetChanged. A second request, sent once at
 * creation, fills meterInfos, which backs the energy-type popup menu. isPullRefresh and isLoadMore
 * record what kind of history request is pending and decide what gets cleared and which
 * PullToRefreshLayout finish call runs.
 */
package com.cylelix.elecbee.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.DevAllHistoryAdapter;
import com.cylelix.elecbee.bean.DevHistoryInfo;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;
import com.cylelix.elecbee.ui.myview.pull.PullableListView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:设备总能源的历史数据
 */

@SuppressLint("NewApi")
public class DevAllHistoryFragment extends BaseFragment implements
		RequestListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		MyDialog.LeaveMyDialogListener, DevAllHistoryAdapter.OnRemindRefreshClick {

	private DevAllHistoryAdapter devAllHistoryAdapter;
	private PullToRefreshLayout ptrl;
	private PullableListView pull_listview;
	/**
	 * Rows of the latest history response only; it is replaced on each successful page, and its
	 * being non-null is what lets update() run.
	 */
	private ArrayList<DevHistoryInfo> devHistoryInfos;
	/**
	 * 1-based page index sent with each history request; it advances only after a success that
	 * reports more rows, and refresh and update() reset it to 1.
	 */
	private int page = 1;
	private final int pageSize = 10;
	private boolean isPullRefresh = false, isLoadMore = false;
	/**
	 * Tags passed to IRequest.get and compared in requestSuccess and requestError to tell the
	 * history response (TAG) from the energy-type response (TAG2).
	 */
	private final int TAG = 10, TAG2 = 20;
	private TextView tv_day, tv_week, tv_month, tv_allene, tv_startTime,
			tv_endTime;

	private RelativeLayout rel_enetype, rel_date;
	/**
	 * Screen size read once at construction; every size and offset below is a fraction of these
	 * values.
	 */
	int width = MyApplication.screenWidth, height = MyApplication.screenHeight;

	/**
	 * newList1 holds the distinct device names of the current response in first-seen order and
	 * drives grouping; newList holds the names given to the adapter and keeps growing across
	 * loaded pages until a reset.
	 */
	private ArrayList<String> newList, newList1;
	/**
	 * Scratch buckets for the device group being built; after each group is stored they are
	 * replaced, not cleared.
	 */
	private ArrayList<String> dev_receivetime;
	private ArrayList<String> origData;
	private ArrayList<String> devName;
	private ArrayList<String> devParamUnit;
	/**
	 * Outer lists hold one inner list per device, in newList order, so index i of every list_
	 * collection belongs to the same device.
	 */
	private ArrayList<ArrayList<String>> list_receivetime,list_origData,list_devParamUnit;
	private ArrayList<String> devParamUnitId, devIds, meterIds, dev_xs;
	private ArrayList<ArrayList<String>> list_devParamUnitId, list_devId, list_meterId, list_devXS;
	
	/**
	 * Values stored in tag to record which range button was last chosen.
	 */
	private int TAG_DAY = 0;
	private int TAG_WEEK = 1;
	private int TAG_MONTH = 2;

	/**
	 * Header row of the energy-type popup; as the header it takes position 0 and stands for all
	 * energy types.
	 */
	private View view1;
	private ImageView img_bottom,img_bottom_ene;
	private ListView listView;
	private ArrayList<MeterInfo> meterInfos;
	private LinearLayout lin_btn, rel_btn,lin_date;
	private EneTypeAdapter adapter;
	private int tag = 0;
	/**
	 * Energy-type filter sent with each history request; an empty string selects all types.
	 */
	private String eneType = "";
	/**
	 * Created on the first tap of tv_allene and reused after that.
	 */
	private PopupWindow pop;

	/**
	 * Sets the default range to today, then update() sends the first history request and
	 * RequestUri2 fetches the energy types for the popup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devallinfo_fragment, null);
		view1 = inflater.inflate(R.layout.enetype_item, null);
		initView(view);
		// Must follow initView, because it sizes the views that initView looked up.
		resizeViews(view);
		sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		date = sDateFormat.format(new Date());
		// With this pattern the first ten characters are year-month-day with dashes, so characters
		// 0-3, 5-6 and 8-9 are year, month and day.
		startTime = date.subSequence(0, 10).toString();
		endTime = date.subSequence(0, 10).toString();
		tv_startTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		tv_endTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		// Depends on initView having created the adapter and lists; devHistoryInfos is non-null
		// here, so the request is sent.
		update();
		RequestUri2();
		return view;
	}

	/**
	 * Creates every buffer before the adapter is built, because the adapter receives references to
	 * these same list objects.
	 */
	private void initView(View view) {
		devName = new ArrayList<String>();
		newList = new ArrayList<String>();
		newList1 = new ArrayList<String>();
		dev_receivetime = new ArrayList<String>();
		origData = new ArrayList<String>();
		devParamUnit = new ArrayList<String>();
		list_receivetime = new ArrayList<ArrayList<String>>();
		list_origData = new ArrayList<ArrayList<String>>();
		list_devParamUnit = new ArrayList<ArrayList<String>>();
		devParamUnitId = new ArrayList<String>();
		devIds = new ArrayList<String>();
		meterIds = new ArrayList<String>();
		dev_xs = new ArrayList<String>();
		list_devParamUnitId = new ArrayList<ArrayList<String>>();
		list_devId = new ArrayList<ArrayList<String>>();
		list_meterId = new ArrayList<ArrayList<String>>();
		list_devXS = new ArrayList<ArrayList<String>>();
		meterInfos = new ArrayList<MeterInfo>();
		ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		pull_listview = (PullableListView) view.findViewById(R.id.pull_list);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_week = (TextView) view.findViewById(R.id.tv_week);
		tv_month = (TextView) view.findViewById(R.id.tv_month);
		tv_allene = (TextView) view.findViewById(R.id.tv_allene);
		tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
		rel_enetype = (RelativeLayout) view.findViewById(R.id.rel_enetype);
		rel_date = (RelativeLayout) view.findViewById(R.id.rel_date);
		rel_btn = (LinearLayout) view.findViewById(R.id.rel_btn);
		lin_btn = (LinearLayout) view.findViewById(R.id.lin_btn);
		lin_date = (LinearLayout) view.findViewById(R.id.lin_date);
		img_bottom = (ImageView) view.findViewById(R.id.img_bottom);
		img_bottom_ene = (ImageView) view.findViewById(R.id.img_bottom_ene);
		devHistoryInfos = new ArrayList<DevHistoryInfo>();
		if (PreferenceUtils.getBoolean(getActivity(), "firstshow", true)) {
			showDialog();
		}
		// The list arguments are shared references that later parsing fills, while page is an int
		// and is passed as its value at this moment.
		devAllHistoryAdapter = new DevAllHistoryAdapter(list_devXS,
				list_meterId, list_devId, newList, list_devParamUnitId,
				list_receivetime, list_origData, list_devParamUnit, page, getActivity());
		devAllHistoryAdapter.setOnRemindRefreshClick(this);
		pull_listview.setAdapter(devAllHistoryAdapter);
		tv_allene.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);

	}

	private void showDialog() {
	}

	/**
	 * Each size is a fixed fraction of the screen; on a 640x1136 screen the day, week and month
	 * buttons come out 130x50 px and the arrow images 20x11 px.
	 */
	private void resizeViews(View view) {
		int btn_height = (int) (0.04401408450704225 * height);
		int btn_width = (int) (0.203125 * width);
		int lin_padding_top = (int) (0.030809859154929578 * height);
		int lin_padding_left = (int) (0.1640625 * width);
		int lin_margin_top = (int) (0.04225352112676056 * height);
		int rel_padding_right = (int) (0.025 * width);
		int img_width = (int) (0.03125 * width);
		int img_height = (int) (0.009683098591549295 * height);
		int rel_height = (int) (0.06602112676056338 * height);
		tv_day.getLayoutParams().width = btn_width;
		tv_day.getLayoutParams().height = btn_height;
		tv_week.getLayoutParams().width = btn_width;
		tv_week.getLayoutParams().height = btn_height;
		tv_month.getLayoutParams().width = btn_width;
		tv_month.getLayoutParams().height = btn_height;
		img_bottom.getLayoutParams().width =img_width;
		img_bottom.getLayoutParams().height = img_height;
		img_bottom_ene.getLayoutParams().width =img_width;
		img_bottom_ene.getLayoutParams().height = img_height;
		rel_enetype.getLayoutParams().height = rel_height;
		rel_btn.getLayoutParams().height = rel_height;
		lin_btn.setPadding(0, lin_padding_top, 0, 0);
		rel_btn.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		lin_date.setPadding(lin_padding_left, 0, lin_padding_left, lin_padding_top);
		rel_enetype.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		pull_listview.setPadding(0, (int) (0.00528169014084507 * height), 0, 0);
	}

	public DevAllHistoryFragment() {
	}

	private SimpleDateFormat sDateFormat;
	private String date;
	private static String startTime = "", endTime = "";

	/**
	 * Builds the history query from the given range and type plus the stored organisation, role
	 * and user values, stamped with the current time.
	 */
	private void RequestUri(String startTime, String endTime, String eneType) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("eneType", eneType);
		map.put("meterId", "");
		map.put("orgRelationId",
				PreferenceUtils.getString(getActivity(), "orgRelationId"));
		// Reads page when the request is sent, so callers must set page first.
		map.put("page", page);
		map.put("pageSize", 10);
		map.put("devId", "");
		map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		map.put("timesTamp", date);
		// The signature is the encrypted "timestamp-userCode" string; if encryption throws, the
		// request still goes out without a signature.
		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterDatasByDate.do", map, this);
	}

	/**
	 * Fetches the energy types, signed the same way as RequestUri; the result is handled under
	 * TAG2.
	 */
	public void RequestUri2() {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgRelationId",
				PreferenceUtils.getString(getActivity(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG2, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do", map, this);
	}

	/**
	 * Routes by tag; for history, a successful status clears buffers according to the pending
	 * request kind, regroups the page's rows by device name and updates paging.
	 */
	@Override
	public void requestSuccess(Object tag, String json) {
		if(tag.equals(TAG)){
		if (JsonUtils.getJsonValue(json, "status").equals(true)) {
			// On load-more only the per-page name lists are cleared, so the list_ collections keep
			// earlier pages and new groups are added after them.
			if (isLoadMore) {
				ptrl.loadmoreFinish(0);
				listScrollUp();
				newList1.clear();
				devName.clear();
			}
			// A refresh, including one started by update(), discards everything so the list starts
			// over from page 1.
			if (isPullRefresh) {
				ptrl.refreshFinish(0);
				devHistoryInfos.clear();
				devName.clear();
				dev_receivetime.clear();
				origData.clear();
				devParamUnit.clear();
				list_receivetime.clear();
				list_origData.clear();
				list_devParamUnit.clear();
				list_devParamUnitId.clear();
				list_devId.clear();
				list_meterId.clear();
				list_devXS.clear();
				newList.clear();
				newList1.clear();
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONObject("meterData")
						.getJSONArray("list");
				int total = jsonObject.getJSONObject("meterData")
						.getInt("totalRowCount");
				int endIndex = jsonObject.getJSONObject("meterData").getInt(
						"endIndex");
				// With no rows, both pull directions are disabled and the flags are reset here,
				// because the return skips the reset at the end of the method.
				if (total < 1) {
					devHistoryInfos.clear();
					devAllHistoryAdapter.notifyDataSetChanged();
					pull_listview.setPullLoadEnable(false);
					pull_listview.setRefreshEnable(false);
					isLoadMore = false;
					isPullRefresh = false;
					return;
				}
				devHistoryInfos = new ArrayList<DevHistoryInfo>();
				devHistoryInfos.addAll(JsonUtils.getArray(jsonArray.toString(),
						DevHistoryInfo.class));
				for(int i=0;i<devHistoryInfos.size();i++){
					devName.add(devHistoryInfos.get(i).getDevNm());
				}
				// HashSet.add returns false for a repeat, which keeps first-seen order; names A,
				// B, A, C give newList1 = A, B, C.
				Set<String> set = new HashSet<String>();
				Iterator<String> iter = devName.iterator();
				while(iter.hasNext()){
					String element = iter.next();
					if(set.add(element))
						newList1.add(element);
				}
				// Same filtering, appending into newList, which after a load-more still holds the
				// names of earlier pages.
				Set<String> set1 = new HashSet<String>();
				Iterator<String> iter1 = newList1.iterator();
				while(iter1.hasNext()){
					String element1 = iter1.next();
					if(set1.add(element1))
						newList.add(element1);
				}
				// For each distinct name, scans every row of the page; with A, B, A, C, group A
				// gets rows 0 and 2, B row 1 and C row 3.
				for(int j = 0 ;j<newList1.size();j++){
					for(int k = 0 ;k<devHistoryInfos.size();k++){
						if(devHistoryInfos.get(k).getDevNm().equals(newList1.get(j))){
							dev_receivetime.add(devHistoryInfos.get(k).getReceiveTime());
							origData.add(devHistoryInfos.get(k).getOrigData());
							devParamUnit.add(devHistoryInfos.get(k).getDevParamUnit());
							devParamUnitId.add(devHistoryInfos.get(k).getDevParamId());
							devIds.add(devHistoryInfos.get(k).getDevId());
							meterIds.add(devHistoryInfos.get(k).getMeterId());
							dev_xs.add(devHistoryInfos.get(k).getDevXS());
						}
					}
					// Stores the filled buckets, then the lines below swap in new lists so the
					// next group does not write into this one.
					list_receivetime.add(dev_receivetime);
					list_origData.add(origData);
					list_devParamUnit.add(devParamUnit);
					list_devParamUnitId.add(devParamUnitId);
					list_devId.add(devIds);
					list_meterId.add(meterIds);
					list_devXS.add(dev_xs);
					dev_receivetime = new ArrayList<String>();
					origData = new ArrayList<String>();
					devParamUnit = new ArrayList<String>();
					devParamUnitId = new ArrayList<String>();
					devIds = new ArrayList<String>();
					meterIds = new ArrayList<String>();
					dev_xs = new ArrayList<String>();
				}
				devAllHistoryAdapter.notifyDataSetChanged();
				// More rows remain while endIndex is below total; for example, total 23 and
				// endIndex 10 move page to 2, and the next load-more asks for it.
				if (endIndex < total) {
					page++;
					pull_listview.setPullLoadEnable(true);
				} else {
					pull_listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A status of false reports result code 1 to the layout instead of the 0 used on
			// success.
			if (isLoadMore) {
				ptrl.loadmoreFinish(1);
			}
			if (isPullRefresh) {
				ptrl.refreshFinish(1);
			}
			// When a request that is not a load-more fails beyond page 1, page steps back by one.
			if (page != 1 && !isLoadMore) {
				page--;
			}
			Toast.makeText(getActivity(),
					JsonUtils.getJsonValue(json, "msg").toString(),
					Toast.LENGTH_SHORT).show();
		}
		}else if (tag.equals(TAG2)) {
			// Appends the energy types to meterInfos, the same list the popup adapter reads.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					meterInfos
							.addAll(JsonUtils.getArray(jsonArray.toString(), MeterInfo.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Clears the pending-request flags for every path that reaches here; the empty-result path
		// clears them itself.
		isLoadMore = false;
		isPullRefresh = false;
	}
	private final long DELAY = 200;
	/**
	 * listScrollUp posts run_scroll_up as a Runnable, so it runs without going through
	 * handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handler.removeCallbacks(run_scroll_up);
		};
	};
	Runnable run_scroll_up = new Runnable() {
		@Override
		public void run() {
			// Scrolls 20 px over 20 ms so rows added by a load-more come into view.
			pull_listview.smoothScrollBy(20, 20);
		}
	};

	/** 加载更多完成后稍作延迟让列表滚动一点，以便于显示出底部新加载的数据 */
	public void listScrollUp() {
		// Cancels any scroll still pending so only one is ever queued.
		listScrollOff();
		handler.postDelayed(run_scroll_up, DELAY);
	}

	/** 取消尚未执行的滚动 */
	public void listScrollOff() {
		handler.removeCallbacks(run_scroll_up);
	}

	/**
	 * Only the history request owns the refresh layout state, so only TAG finishes it; both tags
	 * show a toast chosen by whether a network is available.
	 */
	@Override
	public void requestError(Object tag, VolleyError e) {
		if (tag.equals(TAG)) {
			if (isLoadMore) {
				ptrl.loadmoreFinish(1);
			}
			if (isPullRefresh) {
				ptrl.refreshFinish(1);
			}
			isLoadMore = false;
			isPullRefresh = false;
		}
		if (AndroidUtils.isNetWork(getActivity())) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sets both ends of the range to today and reloads; the labels are written after update()
		// because it does not read them.
		case R.id.tv_day:
			sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
			date = sDateFormat.format(new Date());
			startTime = date.subSequence(0, 10).toString();
			endTime = date.subSequence(0, 10).toString();
			eneType = "";
			update();
			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_allene.setText("全部能源");
			tag = TAG_DAY;
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			break;
		case R.id.tv_week:
			// getWeek sets the range from Monday to today, writes the labels and calls update()
			// itself.
			eneType = "";
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new Date());
			getWeek(date);
			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(endTime.substring(0, 4) + "年"
					+ endTime.substring(5, 7) + "月"
					+ endTime.substring(8, 10) + "日");
			tv_allene.setText("全部能源");
			tag = TAG_WEEK;
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			break;
		// getMonth sets the range from the first of the month to today and reloads; it parses a
		// string just formatted with the same pattern.
		case R.id.tv_month:
			eneType = "";
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new Date());
			try {
				getMonth(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_allene.setText("全部能源");
			tag = TAG_MONTH;
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			break;
		case R.id.tv_startTime:
			showDatePicker(tv_startTime, 0);
			break;
		case R.id.tv_endTime:
			showDatePicker(tv_endTime, 1);
			break;
		case R.id.tv_allene:
			// Builds the popup once: 0.328125 of the screen wide, so 210 px on a 640 px screen.
			if (pop == null) {
				listView = new ListView(getActivity());
				listView.addHeaderView(view1);
				listView.setDivider(getResources().getDrawable(
						R.drawable.dev_line));
				listView.setDividerHeight(1);
				listView.setCacheColorHint(0); // 去除默认底色
				listView.setVerticalScrollBarEnabled(false);// 去掉滚动条
				listView.setFadingEdgeLength(0); // 去掉上下阴影
				adapter = new EneTypeAdapter(meterInfos, getActivity());
				pop = new PopupWindow(listView, (int) (0.328125 * width),
						(int) (0.352112676056338 * height), true);
			}
			pop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.transparent_background)));
			// The x offset is the screen width minus the popup width, 430 px on that screen, which
			// pushes the popup to the right edge when the anchor starts at the left.
			pop.showAsDropDown(rel_enetype, width - ((int) (0.328125 * width)), 0);
			// Adapter and click listener are set again on every open; the listener always reads
			// the current meterInfos.
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header, so items are shifted by one: position 3 maps to
					// meterInfos.get(2).
					if (position == 0) {
						tv_allene.setText("全部能源");
						eneType = "";
					} else {
						tv_allene.setText(meterInfos.get(position - 1)
								.getName());
						eneType = meterInfos.get(position - 1).getEneType();
					}
					update();
					dismissPopWindow();
				}
			});
			break;
		default:
			break;
		}
	}

	/** 关掉菜单栏 */
	public void dismissPopWindow() {
		if (null != pop && pop.isShowing()) {
			pop.dismiss();
		}

	}

	/**
	 * Opens the picker over the given label; on confirm, code 0 stores the label text as startTime
	 * and code 1 as endTime, then reloads.
	 */
	private void showDatePicker(final TextView tv, final int code) {
		MyDialog dialog = new MyDialog(getActivity(), R.style.Dialog, tv, false,
				0, new MyDialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_confirm:
							switch (code) {
							case 0:
								// Turns the label text from the year年month月day日 form into
								// year-month-day by replacing the three characters; the request
								// uses whatever text the label shows when confirm is pressed.
								startTime = tv.getText().toString()
										.replace("年", "-").replace("月", "-")
										.replace("日", "");
								update();
								break;
							case 1:
	
								endTime = tv.getText().toString()
										.replace("年", "-").replace("月", "-")
										.replace("日", "");
								update();
								break;

							}

							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull starts over from page 1 with the current filter.
		isPullRefresh = true;
		page = 1;
		RequestUri(startTime, endTime, eneType);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Uses the page left by the last successful response, which already points past the rows
		// shown.
		isLoadMore = true;
		RequestUri(startTime, endTime, eneType);
	}

	/**
	 * Empties the shared lists and notifies first so the list clears at once, then sends page 1 as
	 * a refresh so the response takes the full-clear path and calls refreshFinish.
	 */
	public void update() {
		if (devHistoryInfos != null) {
			devHistoryInfos.clear();
			devName.clear();
			dev_receivetime.clear();
			origData.clear();
			devParamUnit.clear();
			newList.clear();
			newList1.clear();
			list_receivetime.clear();
			list_origData.clear();
			list_devParamUnit.clear();
			list_devParamUnitId.clear();
			list_devId.clear();
			list_meterId.clear();
			list_devXS.clear();
			devAllHistoryAdapter.notifyDataSetChanged();
			isPullRefresh = true;
			page = 1;
			RequestUri(startTime, endTime, eneType);
		}
	}
	

	/**
	 * The range runs from the first of the month to the given day, for example day 1 to day 17
	 * when called on the 17th.
	 */
	public void getMonth(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = sdf.parse(date);
		startTime = sdf.format(getFirstDayOfMonth(dt));
		endTime = sdf.format(dt);
		tv_startTime.setText(startTime.substring(0, 4) + "年"
				+ startTime.substring(5, 7) + "月"
				+ startTime.substring(8, 10) + "日");
		tv_endTime.setText(endTime.substring(0, 4) + "年"
				+ endTime.substring(5, 7) + "月" + endTime.substring(8, 10)
				+ "日");
		update();

	}

	/**
	 * The range runs from the Monday of the given day's week up to that day; the labels are
	 * written before reloading.
	 */
	public void getWeek(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cd = Calendar.getInstance();
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startTime = sdf.format(getMonday(date));
		endTime = sdf.format(date);
		tv_startTime.setText(startTime.substring(0, 4) + "年"
				+ startTime.substring(5, 7) + "月"
				+ startTime.substring(8, 10) + "日");
		tv_endTime.setText(endTime.substring(0, 4) + "年"
				+ endTime.substring(5, 7) + "月" + endTime.substring(8, 10)
				+ "日");
		update();
	}

	/**
	 * set(DAY_OF_WEEK, MONDAY) stays inside the calendar's current week, so on a day equal to the
	 * week's first day it steps back 7 days first; with a Sunday-first week, a Sunday input gives
	 * the Monday six days earlier.
	 */
	public Date getMonday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		if (cDay.get(Calendar.DAY_OF_WEEK) == cDay.getFirstDayOfWeek()) {
			cDay.add(Calendar.DAY_OF_YEAR, -7);
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return cDay.getTime();
		} else {
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return cDay.getTime();
		}
	}

	/**
	 * Returns the date unchanged when the calendar week starts on Saturday; otherwise moves 7 days
	 * ahead and sets Sunday within that week.
	 */
	public Date getSunday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		if (Calendar.SATURDAY == cDay.getFirstDayOfWeek()) {
			return date;
		} else {
			cDay.add(Calendar.DAY_OF_YEAR, 7);
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			return cDay.getTime();
		}
	}

	public Date getFirstDayOfMonth(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		cDay.set(Calendar.DATE, 1);
		return cDay.getTime();
	}

	/**
	 * getActualMaximum yields the real length of that month, such as 28 or 29 in February.
	 */
	public Date getLastDayOfMonth(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		cDay.set(Calendar.DATE, cDay.getActualMaximum(Calendar.DATE));
		return cDay.getTime();

	}

	/**
	 * Popup rows, one per MeterInfo, each showing its name; the list passed in is the fragment's
	 * own meterInfos, so TAG2 results show the next time the list is drawn.
	 */
	class EneTypeAdapter extends BaseAdapter {

		List<MeterInfo> meterInfos;

		Context mContext;

		public EneTypeAdapter(List<MeterInfo> meterInfos, Context mContext) {
			this.meterInfos = meterInfos;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return meterInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the MeterInfo; the click handler reads meterInfos
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and stores its TextView in a holder only for new views; recycled
			// views reuse the holder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.enetype_item, parent, false);
				holder.type_list = (TextView) convertView
						.findViewById(R.id.type_list);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.type_list.setText(meterInfos.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView type_list;

		}

	}

	/**
	 * Empty handler required by DevAllHistoryAdapter.OnRemindRefreshClick.
	 */
	@Override
	public void remindRefresh() {

	}

}
