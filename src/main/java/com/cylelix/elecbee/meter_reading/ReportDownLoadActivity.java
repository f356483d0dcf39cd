/*
 * Shows meter totals for a chosen date range and energy type, and downloads the matching
 * spreadsheet report into a per-user folder. At start the activity requests the list of energy
 * types (TAG2) and the totals for today (TAG); both responses come back to requestSuccess, which
 * tells them apart by tag. The day, week and month buttons, the two date pickers and the
 * energy-type popup each rewrite the static startTime/endTime or eneType and then call update(),
 * which clears the row list and sends the totals query again. The download button builds a signed
 * export URL from the same fields and fetches the file on a worker thread. The isDown and
 * isDownReport flags gate that button and are reset by mHandler.
 */
package com.cylelix.elecbee.meter_reading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.ReportDownAdapter;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.myview.AnimDownloadProgressButton;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.MyMaxHeightListView;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;
import com.cylelix.elecbee.ui.myview.pull.PullableListView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.DownLoadManager;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.L;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计表下载
 * 
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ReportDownLoadActivity extends BaseActivity implements
		RequestListener, View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private ImageView back_img;

	private TextView title, tv_allene_report, tv_day, tv_week, tv_month,
			tv_startTime, tv_endTime;

	private LinearLayout rel_title;

	private LinearLayout rel_btn;

	private LinearLayout lin_btn;

	private LinearLayout lin_date;

	private ImageView img_bottom;

	private ImageView img_bottom_ene;

	private PullableListView pull_listview;

	private PullToRefreshLayout ptrl;

	private RelativeLayout rel_enetype;

	private MyMaxHeightListView listView;

	private PopupWindow pop;

	// Set by onRefresh so that requestSuccess and requestError close the pull-to-refresh header,
	// with 0 on success and 1 on failure.
	private boolean isPullRefresh = false;

	private LinearLayout hide;

	// These lists and the nested lists below are only emptied by update() in this activity; the
	// rows on screen live in devHistoryInfos.
	private ArrayList<String> devName, newList, dev_receivetime, origData,
			devParamUnit;
	private ArrayList<ArrayList<String>> list_receivetime, list_origData,
			list_devParamUnit;
	// Request tags passed to IRequest.get and compared in the callbacks: TAG marks the totals
	// query and TAG2 marks the energy-type query.
	private final int TAG = 10;
	private final int TAG2 = 20;

	// One map per row from the totals response, with keys id, dev_name, orig_data and unit.
	// mReportDownAdapter holds this same list, so it is cleared and refilled in place.
	private ArrayList<HashMap<String, Object>> devHistoryInfos;

	// Energy types from the TAG2 response. EneTypeAdapter and the popup's click handler both index
	// into this list by position.
	private ArrayList<MeterInfo> meterInfos;

	private ReportDownAdapter mReportDownAdapter;
	// 屏幕宽度
	int width = MyApplication.screenWidth;
	// 屏幕高度
	int height = MyApplication.screenHeight;
	// 获取系统时间对象
	private SimpleDateFormat sDateFormat;
	// 初始化时间
	private String date;

	// Static, so the chosen range is shared by every instance of this activity in the process.
	// Both hold the yyyy-MM-dd form sent to the server.
	private static String startTime = "", endTime = "";
	private int TAG_DAY = 0;
	private int TAG_WEEK = 1;
	private int TAG_MONTH = 2;

	// Records which range button was last pressed (TAG_DAY, TAG_WEEK or TAG_MONTH).
	private int tag = 0;

	// Energy type sent with the query and the export. The day, week and month buttons copy
	// eneType1 back into it.
	private String eneType = "0";
	// Holds the last type picked in the popup, so that changing the range keeps that type.
	private String eneType1 = "0";
	private String eneTypeName = "电";

	private AnimDownloadProgressButton mDownloadButton;
	// True while no download is running. It is cleared before the worker thread starts and set
	// again by mHandler or by a failure.
	private boolean isDown = true;
	// Allows the download button. requestSuccess sets it only when some row's orig_data parses to
	// a non-zero number; every range or type change sets it true before the new response arrives.
	private boolean isDownReport = false;
	private String downReportUrl = null;

	// Directory for downloaded reports: the app save path plus the stored userId.
	private String finalPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_download_fragment);
		
		// Creates the per-user folder up front, so the download thread can write into it without
		// checking.
		finalPath = MyApplication.SAVE_FILE_PATH + File.separator
				+ PreferenceUtils.getString(getBaseContext(), "userId");

		File file = new File(finalPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// initView must run first, because resizeViews and the date setup below use the views it
		// looks up.
		initView();
		resizeViews();
		// 初始化系统时间
		sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		date = sDateFormat.format(new Date());
		// With the pattern yyyy-MM-ddHHmmss, the first 10 characters are the yyyy-MM-dd date, so
		// today is both the start and the end.
		startTime = date.subSequence(0, 10).toString();
		endTime = date.subSequence(0, 10).toString();
		// The labels are built from character positions 0–4 (year), 5–7 (month) and 8–10 (day).
		// showDatePicker turns this label form back into yyyy-MM-dd.
		tv_startTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		tv_endTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		// update() sends the totals query for today; RequestUri2 then loads the energy types for
		// the popup.
		update();
		RequestUri2();
	}

	// Creates the list fields, looks up the views and wires them to this activity as click and
	// refresh listener. It also binds mReportDownAdapter to devHistoryInfos.
	@SuppressLint("CutPasteId")
	private void initView() {

		devName = new ArrayList<String>();
		newList = new ArrayList<String>();
		dev_receivetime = new ArrayList<String>();
		origData = new ArrayList<String>();
		devParamUnit = new ArrayList<String>();

		list_receivetime = new ArrayList<ArrayList<String>>();
		list_origData = new ArrayList<ArrayList<String>>();
		list_devParamUnit = new ArrayList<ArrayList<String>>();

		meterInfos = new ArrayList<MeterInfo>();

		mDownloadButton = (AnimDownloadProgressButton) findViewById(R.id.anim_btn);

		title = (TextView) findViewById(R.id.title);

		back_img = (ImageView) findViewById(R.id.back_img);
		rel_title = (LinearLayout) findViewById(R.id.rel_title);

		tv_allene_report = (TextView) findViewById(R.id.tv_allene_report);
		tv_allene_report.setOnClickListener(this);

		img_bottom_ene = (ImageView) findViewById(R.id.img_bottom_ene);

		rel_enetype = (RelativeLayout) findViewById(R.id.rel_enetype1);

		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_month = (TextView) findViewById(R.id.tv_month);

		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);

		rel_btn = (LinearLayout) findViewById(R.id.rel_btn);

		lin_btn = (LinearLayout) findViewById(R.id.lin_btn);

		lin_date = (LinearLayout) findViewById(R.id.lin_date);

		img_bottom = (ImageView) findViewById(R.id.img_bottom);

		title.setText("统计报表");
		Drawable drawable = getResources().getDrawable(R.drawable.dev_bottom);
		// The arrow drawable is sized to the same screen fractions as img_bottom in resizeViews,
		// so all the drop-down arrows match.
		drawable.setBounds(0, 0, (int) (0.03125 * width),
				(int) (0.009683098591549295 * height));
		tv_startTime.setCompoundDrawables(null, null, drawable, null);
		tv_endTime.setCompoundDrawables(null, null, drawable, null);

		hide = (LinearLayout) findViewById(R.id.hidee);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
		ptrl.setOnRefreshListener(this);
		pull_listview = (PullableListView) findViewById(R.id.report_down_list);
		// Load-more is switched off, which is why onLoadMore does nothing.
		pull_listview.setPullLoadEnable(false);
		devHistoryInfos = new ArrayList<HashMap<String, Object>>();

		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		rel_title.setOnClickListener(this);
		
		mDownloadButton.setCurrentText("下载报表");
		mDownloadButton.setOnClickListener(this);

		mReportDownAdapter = new ReportDownAdapter(getBaseContext(),
				devHistoryInfos);
		pull_listview.setAdapter(mReportDownAdapter);
	}

	/**
	 * 初始化组件大小
	 */
	private void resizeViews() {
		// Every size is a fixed fraction of the screen width or height, cut down to an int. For
		// example, on a 720-pixel-wide screen, btn_width is 0.203125 × 720 = 146.25, so 146.
		int btn_height = (int) (0.04401408450704225 * height);
		int btn_width = (int) (0.203125 * width);
		int lin_padding_top = (int) (0.030809859154929578 * height);
		int lin_padding_left = (int) (0.1640625 * width);
		int lin_margin = (int) (0.04225352112676056 * height);
		int rel_padding_right = (int) (0.025 * width);
		int img_width = (int) (0.03125 * width);
		int img_height = (int) (0.009683098591549295 * height);
		int rel_height = (int) (0.06602112676056338 * height);
		title.getLayoutParams().height = (int) (0.07922535211267606 * height);
		int img_back_width = (int) (0.109375 * width);
		int img_back_height = (int) (0.061619718309859156 * height);
		int title_padding_left = (int) (0.034375 * width);

		rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);

		back_img.getLayoutParams().width = img_back_width;
		back_img.getLayoutParams().height = img_back_height;
		rel_enetype.getLayoutParams().height = rel_height;
		rel_btn.getLayoutParams().height = rel_height;
		tv_day.getLayoutParams().width = btn_width;
		tv_day.getLayoutParams().height = btn_height;
		tv_week.getLayoutParams().width = btn_width;
		tv_week.getLayoutParams().height = btn_height;
		tv_month.getLayoutParams().width = btn_width;
		tv_month.getLayoutParams().height = btn_height;

		img_bottom.getLayoutParams().width = img_width;
		img_bottom.getLayoutParams().height = img_height;
		img_bottom_ene.getLayoutParams().width = img_width;
		img_bottom_ene.getLayoutParams().height = img_height;
		lin_btn.setPadding(0, lin_padding_top, 0, 0);
		rel_btn.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		lin_date.setPadding(lin_padding_left, 0, lin_padding_left, 0);
	}

	// Sends the totals query for the given range and type, together with the stored organisation,
	// enterprise, user and role values. The reply arrives in requestSuccess under TAG.
	private void RequestUri(String startTime, String endTime, String eneType) {

		// A fresh yyyyMMddHHmmss timestamp is sent as timesTamp and is also the first half of the
		// signed text, so both must come from the same value.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 加上时间
		date = sDateFormat.format(new Date());

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("startTime", startTime);
		map.put("endTime", endTime);

		map.put("eneType", eneType);

		map.put("orgRelationId",
				PreferenceUtils.getString(getBaseContext(), "orgRelationId"));

		map.put("userEnterid",
				PreferenceUtils.getString(getBaseContext(), "entId"));

		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));

		map.put("timesTamp", date);

		map.put("rId", PreferenceUtils.getString(this, "roleId"));

		// The signature encrypts timestamp-userCode. If encryption throws, the request is still
		// sent, but with no signature entry.
		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		IRequest.get(TAG,
				"http://203.0.113.10:8080/dmf/meterManageAction/queryMeterSumData.do",
				map, this);
	}

	/**
	 * 获取能源类型
	 */
	public void RequestUri2() {

		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 加上时间
		date = sDateFormat.format(new Date());

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("orgRelationId",
				PreferenceUtils.getString(getBaseContext(), "orgRelationId"));

		map.put("entId", PreferenceUtils.getString(getBaseContext(), "entId"));

		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));

		map.put("timesTamp", date);

		map.put("rId", PreferenceUtils.getString(this, "roleId"));

		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same signing scheme as RequestUri, but it sends entId instead of userEnterid. The reply
		// arrives under TAG2.
		IRequest.get(TAG2,
				"http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do",
				map, this);
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// tag is boxed, so it matches only when the caller passed back the same Integer value.
		if (tag.equals(TAG)) {

			// The rows and the download permission are reset before parsing, so a failed or empty
			// reply leaves nothing to download.
			devHistoryInfos.clear();
			isDownReport = false;
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {

				// Closes the refresh header with success code 0 before the rows are rebuilt.
				if (isPullRefresh) {
					ptrl.refreshFinish(0);
					devHistoryInfos.clear();
				}

				JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(json).getJSONArray("list");
					if (jsonArray.length() != 0) {
						ptrl.setVisibility(View.VISIBLE);
						hide.setVisibility(View.VISIBLE);
						pull_listview.setRefreshEnable(true);
						// Copies four string fields from each JSON object. getString throws
						// JSONException when a field is missing, which aborts the rest of the loop
						// in the catch below.
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = jsonArray.getJSONObject(i);
							map.put("id", obj.getString("id"));
							map.put("dev_name", obj.getString("dev_name"));
							map.put("orig_data", obj.getString("orig_data"));
							map.put("unit", obj.getString("unit"));
							try {
								// A value such as "0" or "0.00" leaves the flag unchanged. Text
								// that is not a number is skipped by the catch, and the row is
								// still added.
								if(Float.parseFloat(obj.getString("orig_data"))!=0) {
									isDownReport = true;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							devHistoryInfos.add(map);
						}

						// Works because the adapter holds devHistoryInfos itself and not a copy.
						mReportDownAdapter.notifyDataSetChanged();
					} else {
						pull_listview.setRefreshEnable(false);
						ptrl.setVisibility(View.GONE);
						hide.setVisibility(View.GONE);
						T.showShort(getBaseContext(), "未查到数据");
						// When the list is empty, a new adapter over the now-empty list is set,
						// and the list and its header are hidden.
						mReportDownAdapter = new ReportDownAdapter(
								getBaseContext(), devHistoryInfos);
						pull_listview.setAdapter(mReportDownAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				if (isPullRefresh) {
					ptrl.refreshFinish(1);
				}
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equals(TAG2)) {

			// Only a Boolean true status counts as success; any other status shows the server's
			// msg text.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				try {
					JSONArray jsonArray = new JSONObject(json)
							.getJSONArray("list");
					// Appends rather than replaces. The popup adapter reads this same list, so the
					// types show up the next time the popup is opened.
					meterInfos.addAll(JsonUtils.getArray(jsonArray.toString(),
							MeterInfo.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Only the totals query is tied to the refresh header, so a failed TAG2 request just shows
		// the toast.
		if (tag.equals(TAG) && isPullRefresh) {
			ptrl.refreshFinish(1);
		}
		// Tells a server failure apart from having no network, and shows a different string
		// resource for each.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.isNetWork),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_title:
			finish();
			break;
		case R.id.tv_day:
			// Resets the range to today, using the same 10-character cut as onCreate.
			sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
			date = sDateFormat.format(new Date()); // 当前日期
			startTime = date.subSequence(0, 10).toString();
			endTime = date.subSequence(0, 10).toString();
			
			// Restores the type chosen in the popup and its name on the label.
			eneType = eneType1;
			mDownloadButton.setCurrentText("下载报表");
			isDownReport = true;
			tv_allene_report.setText(eneTypeName);

			// update() runs before the labels are rewritten, but it reads only startTime and
			// endTime, which are already set.
			update();

			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tag = TAG_DAY;
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			break;
		case R.id.tv_week:
			// 能源类型
			eneType = eneType1;
			// getWeek parses this yyyy-MM-dd string, sets the range from the week's Monday to
			// today, and sends the query itself.
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new Date()); // 当前日期
			mDownloadButton.setCurrentText("下载报表");
			isDownReport = true;
			tv_allene_report.setText(eneTypeName);
			getWeek(date);
			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(endTime.substring(0, 4) + "年"
					+ endTime.substring(5, 7) + "月"
					+ endTime.substring(8, 10) + "日");
			tag = TAG_WEEK;
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			break;
		case R.id.tv_month:
			// 能源类型
			eneType = eneType1;
			// getMonth sets the range from the 1st of this month to today, writes both labels and
			// sends the query.
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new Date()); // 当前日期
			mDownloadButton.setCurrentText("下载报表");
			isDownReport = true;
			tv_allene_report.setText(eneTypeName);
			try {
				getMonth(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tag = TAG_MONTH;
			tv_month.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));
			tv_day.setBackground(getResources().getDrawable(
					R.drawable.dev_allhistory_normal));

			break;
		case R.id.tv_startTime:
			// Code 0 makes the picker's confirm handler write startTime; code 1 writes endTime.
			showDatePicker((TextView) tv_startTime, 0);
			mDownloadButton.setCurrentText("下载报表");
			isDownReport = true;

			break;
		case R.id.tv_endTime:
			showDatePicker((TextView) tv_endTime, 1);
			mDownloadButton.setCurrentText("下载报表");
			isDownReport = true;

			break;

		case R.id.anim_btn:
			// isDownReport must allow a download, and isDown must show that none is running.
			// Otherwise a toast says there is no data or a download is already in progress.
			if (isDownReport) {
				if (isDown) {
					sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					date = sDateFormat.format(new Date());

					// Cleared before the thread starts, so a second tap during the download gets
					// the in-progress toast.
					isDown = false;
					
					try {
						// The export URL repeats the query parameters plus mark=1. Note that role
						// is sent as Rid here but as rId in the queries. If encryption throws, the
						// catch below sets isDown back to true.
						downReportUrl = "http://203.0.113.10:8080/dmf/meterManageAction/exportExcel.do?startTime="
								+ startTime
								+ "&mark="
								+ "1"
								+ "&userCode="
								+ PreferenceUtils.getString(getBaseContext(), "userCode")
								+ "&userEnterid="
								+ PreferenceUtils.getString(getBaseContext(),
										"entId")
								+ "&timesTamp="
								+ date
								+ "&eneType="
								+ eneType
								+ "&endTime="
								+ endTime
								+ "&signature="
								+ AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode"))
								+ "&Rid="
								+ PreferenceUtils.getString(this, "roleId")
								+ "&orgRelationId="
								+ PreferenceUtils.getString(getBaseContext(),
										"orgRelationId");
						
						L.d("eneType", eneType);
						// The file name joins a fixed prefix, the type label and both date labels.
						// mHandler is passed along so the main thread can reset the button.
						new Thread() {
							@Override
							public void run() {
								try {
									DownLoadManager.getFileFromServer(downReportUrl, 
											mHandler, "报表"+tv_allene_report.getText().toString()
											+tv_startTime.getText().toString()+"至"+
											tv_endTime.getText().toString(), finalPath);
								} catch (Exception e) {
									e.printStackTrace();
									// A failed download frees the button again. mHandler is not
									// reached on this path, so the button text is not reset.
									isDown = true;
								}
							}
						}.start();
						
					} catch (Exception e1) {
						e1.printStackTrace();
						isDown = true;
					}

				} else {
					T.showShort(getBaseContext(), "正在下载中...");
				}

			} else {
				T.showShort(getBaseContext(), "没有下载数据...");
			}
			
			break;
		case R.id.tv_allene_report:

			// The popup, its list and the adapter are built once and reused. Because the adapter
			// reads meterInfos directly, types that arrive later still appear.
			if (pop == null) {
				listView = new MyMaxHeightListView(getBaseContext());

				listView.setDivider(getResources().getDrawable(
						R.drawable.dev_line));
				listView.setDividerHeight(1);
				listView.setCacheColorHint(0);
				listView.setVerticalScrollBarEnabled(false);
				listView.setFadingEdgeLength(0);
				adapter = new EneTypeAdapter(meterInfos, getBaseContext());

				pop = new PopupWindow(listView,
						(int) (0.328125 * width), ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				pop.setAnimationStyle(R.style.AnimTools);

			}
			pop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.transparent_background)));

			// Shifts the popup right by the screen width minus the popup width. For example, on a
			// 720-pixel screen the popup is 236 pixels wide and shifted 484 pixels.
			pop.showAsDropDown(rel_enetype,
					width - (int) (0.328125 * width), 0);

			listView.setListViewHeight((int) (0.352112676056338 * height));
			listView.setAdapter(adapter);

			// The listener is set again on each opening. The position indexes meterInfos, the same
			// list the adapter shows.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					L.d("position", position + "");
					L.d("meterInfos", meterInfos.size() + "");

					tv_allene_report.setText(meterInfos.get(position).getName());
					eneTypeName = meterInfos.get(position).getName();
					eneType = meterInfos.get(position).getEneType();
					// Saves the choice in eneType1 so the day, week and month buttons keep it.
					// update() then queries with the new type.
					eneType1 = eneType;

					mDownloadButton.setCurrentText("下载报表");
					isDownReport = true;
					
					update();
					dismissPopWindow();

				}
			});
			break;
		default:
			break;
		}
	}

	EneTypeAdapter adapter;

	// Popup adapter that shows each MeterInfo's name, using a ViewHolder to reuse inflated rows.
	class EneTypeAdapter extends BaseAdapter {
		List<MeterInfo> meterInfos;
		Context mContext;

		public EneTypeAdapter(List<MeterInfo> meterInfos, Context mContext) {
			this.meterInfos = meterInfos;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			L.d("SAAAA", meterInfos.size() + "");
			return meterInfos.size();

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the MeterInfo; callers look items up in
			// meterInfos.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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

	public void dismissPopWindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}

	}

	// Opens MyDialog for the given label. On confirm, it turns the label's yyyy年MM月dd日 text back
	// into yyyy-MM-dd and re-queries. This only works if the dialog leaves the label in that form.
	private void showDatePicker(final TextView tv, final int code) {
		MyDialog dialog = new MyDialog(this, R.style.Dialog, tv, false, 0,
				new MyDialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_confirm:
							switch (code) {
							case 0:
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
						// After case 0 or 1 finishes, control falls into this default, which only
						// breaks.
						default:
							break;
						}

					}
				});
		dialog.show();
	}

	// Clears the shown rows and the other lists, then sends the totals query for the current
	// startTime, endTime and eneType.
	public void update() {
		// devHistoryInfos is null only before initView runs, so no request can be sent before the
		// views exist.
		if (devHistoryInfos != null) {
			devHistoryInfos.clear();
			devName.clear();
			dev_receivetime.clear();
			origData.clear();
			devParamUnit.clear();
			newList.clear();
			list_receivetime.clear();
			list_origData.clear();
			list_devParamUnit.clear();
			RequestUri(startTime, endTime, eneType);
		}

	}

	// Throws ParseException only if date is not in yyyy-MM-dd form. The onClick caller formats it
	// with that same pattern.
	public void getMonth(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = sdf.parse(date);
		// For example, if today is the 17th, the start is day 01 of this month and the end is day
		// 17.
		startTime = sdf.format(getFirstDayOfMonth(dt));
		endTime = sdf.format(dt);
		tv_startTime.setText(startTime.substring(0, 4) + "年"
				+ startTime.substring(5, 7) + "月" + startTime.substring(8, 10)
				+ "日");
		tv_endTime.setText(endTime.substring(0, 4) + "年"
				+ endTime.substring(5, 7) + "月" + endTime.substring(8, 10)
				+ "日");
		update();

	}

	// Sets the range from getMonday of the given day to that day, writes both labels and sends the
	// query.
	public void getWeek(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar.getInstance();
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} // 将字符串解析为时间
		startTime = sdf.format(getMonday(date));
		endTime = sdf.format(date);
		tv_startTime.setText(startTime.substring(0, 4) + "年"
				+ startTime.substring(5, 7) + "月" + startTime.substring(8, 10)
				+ "日");
		tv_endTime.setText(endTime.substring(0, 4) + "年"
				+ endTime.substring(5, 7) + "月" + endTime.substring(8, 10)
				+ "日");
		update();

	}

	// Returns the Monday of the given day's calendar week, using the default locale's first
	// weekday.
	public Date getMonday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		// If the day is the first weekday itself, the method steps back a week first. For example,
		// with a Sunday-first locale, a Sunday maps to the Monday six days earlier instead of the
		// next day.
		if (cDay.get(Calendar.DAY_OF_WEEK) == cDay.getFirstDayOfWeek()) {
			cDay.add(Calendar.DAY_OF_YEAR, -7);
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return cDay.getTime();
		} else {
			// For any other day, it moves within the same week. For example, with a Sunday-first
			// locale, a Wednesday maps to the Monday two days earlier.
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return cDay.getTime();

		}

	}

	// Unless Saturday is the locale's first weekday, it adds seven days and then moves to that
	// week's Sunday. Otherwise it returns the date unchanged.
	public Date getSunday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		if (Calendar.SATURDAY != cDay.getFirstDayOfWeek()) {
			cDay.add(Calendar.DAY_OF_YEAR, 7); // 日期加一周
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			return cDay.getTime();
		}

		return date;
	}

	// Keeps the time of day and only moves the day-of-month to 1.
	public Date getFirstDayOfMonth(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		cDay.set(Calendar.DAY_OF_MONTH, 1); // 将时间设置成当前月的开始时间
		return cDay.getTime();
	}

	public Date getLastDayOfMonth(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		// getActualMaximum gives the real length of that month. For example, February in a
		// non-leap year gives 28, so the date moves to the 28th.
		cDay.set(Calendar.DAY_OF_MONTH, cDay.getActualMaximum(Calendar.DATE));
		return cDay.getTime();
	}

	// Re-sends the totals query for the current range and type. requestSuccess or requestError
	// then closes the header because isPullRefresh is set.
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isPullRefresh = true;
		RequestUri(startTime, endTime, eneType);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
	
	// Runs on the main thread because it is created there. It ignores the message content: every
	// message frees the button, allows another download and shows the success toast.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isDown = true;
			isDownReport = true;
			mDownloadButton.setState(0);	
			mDownloadButton.setCurrentText("下载报表");
			T.showShort(getBaseContext(), "文件下载成功");
		}
	};
}
