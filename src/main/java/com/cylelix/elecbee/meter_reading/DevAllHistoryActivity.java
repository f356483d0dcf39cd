/*
 * Shows a paged list of meter-reading records, grouped by device name, for a chosen date range and
 * energy type, and can export the same range as a downloaded file. onCreate sets the range to
 * today and calls update(), which clears the lists and sends the paged record query (RequestUri,
 * tag TAG). It also calls RequestUri2 (tag TAG2), which loads the meter list behind the
 * energy-type popup. requestSuccess rebuilds the grouped lists that were handed to
 * DevAllHistoryAdapter in initView and then notifies it. The day, week and month buttons, the date
 * pickers, the popup, the device broadcast and the adapter's remind callback all reload through
 * update().
 */
package com.cylelix.elecbee.meter_reading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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
import com.cylelix.elecbee.adapter.DevAllHistoryAdapter;
import com.cylelix.elecbee.bean.DevHistoryInfo;
import com.cylelix.elecbee.bean.MeterDetail;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.ui.fragment.CheckReadingActivity;
import com.cylelix.elecbee.ui.myview.AnimDownloadProgressButton;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.MyMaxHeightListView;
import com.cylelix.elecbee.ui.myview.MyPopWindow;
import com.cylelix.elecbee.ui.myview.ReminderDialog;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;
import com.cylelix.elecbee.ui.myview.pull.PullableListView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.DownLoadManager;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.KeyboardControlUtil;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DevAllHistoryActivity extends BaseActivity implements
		RequestListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		MyDialog.LeaveMyDialogListener, DevAllHistoryAdapter.OnRemindRefreshClick{

	/**
	 * Built once in initView over the list_* lists and newList; these lists are cleared and
	 * refilled in place, never reassigned, so notifyDataSetChanged is enough to show new data.
	 */
	private DevAllHistoryAdapter devAllHistoryAdapter;

	private PullableListView pull_listview;

	private PullToRefreshLayout ptrl;

	/**
	 * 1-based page number sent with each record query. update() and onRefresh reset it to 1, and
	 * requestSuccess raises it by one when more rows remain on the server.
	 */
	private int page = 1;
	private final int pageSize = 10;

	/**
	 * When true, the next successful TAG response replaces all grouped data. update() sets it, so
	 * every filter change takes the replace path.
	 */
	private boolean isPullRefresh = false;

	/**
	 * When true, the next TAG response appends its groups to the ones already shown instead of
	 * replacing them.
	 */
	private boolean isLoadMore = false;

	/**
	 * Tag passed to IRequest.get for the record query and compared in requestSuccess and
	 * requestError; the int is boxed to Integer so equals can match it.
	 */
	private final int TAG = 10;

	/**
	 * Tag for the meter-list query that feeds the energy-type popup.
	 */
	private final int TAG2 = 20;

	private TextView tv_first;

	private TextView tv_day;

	private TextView tv_week;

	private TextView tv_month;

	private TextView tv_allene;

	private TextView tv_startTime;

	private TextView tv_endTime;

	private SimpleDateFormat sDateFormat;

	private String date;

	/**
	 * Per-group scratch list: it collects one field of every row belonging to one device name, is
	 * added to its list_* counterpart, and is then replaced with a fresh instance.
	 */
	private ArrayList<String> origData;

	private ArrayList<String> dev_receivetime;

	private ArrayList<String> devIds;

	private ArrayList<String> dev_xs;

	private ArrayList<String> meterIds;

	private ArrayList<String> devParamUnitId;

	private ArrayList<String> devParamUnit;

	/**
	 * Range start as "yyyy-MM-dd", sent as startTime in both the query and the export URL; being
	 * static, it is shared by every instance of this activity in the process.
	 */
	private static String startTime = "";

	private static String endTime = "";

	private ArrayList<String> devName;

	private ArrayList<String> devId;

	/**
	 * Distinct device names in order of first appearance; the adapter gets one entry per group,
	 * and tv_first shows entry 0.
	 */
	private ArrayList<String> newList;

	/**
	 * Distinct device names of the current response only; the grouping loop walks this list, so
	 * list_* entry j belongs to newList1 entry j.
	 */
	private ArrayList<String> newList1;

	private ArrayList<String> devIdList;

	private ArrayList<String> devIdList1;

	/**
	 * One inner list per device group; across the seven list_* lists the same indexes j and i
	 * refer to the same record row.
	 */
	private ArrayList<ArrayList<String>> list_receivetime;

	private ArrayList<ArrayList<String>> list_origData;

	private ArrayList<ArrayList<String>> list_devParamUnit;

	private ArrayList<ArrayList<String>> list_devParamUnitId;

	private ArrayList<ArrayList<String>> list_devId;

	private ArrayList<ArrayList<String>> list_devXS;

	private ArrayList<ArrayList<String>> list_meterId;

	private ArrayList<DevHistoryInfo> devHistoryInfos;

	private LinearLayout lin_btn;

	private LinearLayout lin_date;

	private LinearLayout rel_btn;

	private RelativeLayout rel_date;

	int width = MyApplication.screenWidth;

	int height = MyApplication.screenHeight;

	private PopupWindow pop;

	private EneTypeAdapter adapter;

	private MyMaxHeightListView listView;

	private ArrayList<String> meterId;

	private ArrayList<String> meterIdList;

	private ArrayList<String> meterIdList1;

	private LinearLayout rel_title;
	
	private LinearLayout lin_dev;
	
	private ImageView img_dev;
	
	private RelativeLayout rel_dev;
	
	private RelativeLayout rel_enetype;
	
	private LinearLayout lin_all;
	
	private LinearLayout lin_save;
	
	private RelativeLayout lin_last;
	
	private ImageView img_bottom;
	
	private ImageView img_bottom_ene;
	
	private TextView title;
	
	private ImageView back_img;

	/**
	 * Values for tag, recording which range button (day, week, month) was pressed last.
	 */
	private int TAG_DAY = 0;
	
	private int TAG_WEEK = 1;
	
	private int TAG_MONTH = 2;
	
	private int tag = 0;
	
	/**
	 * Energy type sent with the query and the export; "0" is used until an item is picked in the
	 * popup.
	 */
	private String eneType = "0";
	
	final static int EDIT_METER = 1;
	
	final static int ADD_METER = 2;
	
	final static int FROM_METER_READING = 3;
	
	boolean isSaveSuccess = false;
	
	boolean isUpdateSuccess = false;
	
	String mesg = "";
	
	String paramInfo = "";
	
	String meter_id = "";
	
	String title_name = "";
	
	String meter_parent_id = "";
	
	/**
	 * Device filter sent as devId; empty means no device filter. UpdateReceiver sets it and a
	 * popup selection clears it.
	 */
	String dev_id = "";
	
	private AnimDownloadProgressButton mDownloadButton;
	
	/**
	 * Cleared while an export download runs so a second tap only shows a notice; reset by mHandler
	 * or when the download throws.
	 */
	private boolean isDown = true;
	
	private boolean isDownReport = true;
	
	private String downReportUrl = null;
	
	private ArrayList<MeterInfo> meterInfos;
	
	private MyPopWindow popWindow;
	
	/**
	 * Per-user download folder, made of the app save path and the stored userId; onCreate creates
	 * it if it is missing.
	 */
	private String finalPath;
	
	InputMethodManager imm;

	int height_all;
	
	MeterDetail meter;
	
	private String dev_name;
	
	KeyboardControlUtil keyboard;
	
	int type;
	
	private final int TYPE_READ = 202;
	
	private LinearLayout hide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devallinfo_fragment);
		// The folder is created before any download so DownLoadManager can write into it.
		finalPath = MyApplication.SAVE_FILE_PATH
				+ File.separator + PreferenceUtils.getString(getBaseContext(), "userId");
		File file1 = new File(finalPath);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		// initView must run before update(), because update() acts only when devHistoryInfos is
		// non-null, and initView creates that list.
		initView();
		resizeViews();
		// With "yyyy-MM-ddHHmmss", the first 10 characters are "yyyy-MM-dd", so subSequence(0, 10)
		// gives the date part for the query. Substrings (0,4), (5,7) and (8,10) give the year,
		// month and day for the labels.
		sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		startTime = date.subSequence(0, 10).toString();
		endTime = date.subSequence(0, 10).toString();
		tv_startTime.setText(date.substring(0, 4) + "年"
				+ date.substring(5, 7) + "月" + date.substring(8, 10) + "日");
		tv_endTime.setText(date.substring(0, 4) + "年"
				+ date.substring(5, 7) + "月" + date.substring(8, 10) + "日");
		// update() requests page 1 of today's records; RequestUri2 then loads the meter list for
		// the popup, and its answer also sets a default meter_id.
		update();
		RequestUri2();
	}

	private void initView() {
		mDownloadButton = (AnimDownloadProgressButton) findViewById(R.id.anim_btn);
		meterId = new ArrayList<String>();
		meterIdList = new ArrayList<String>();
		meterIdList1 = new ArrayList<String>();
		devName = new ArrayList<String>();
		devId = new ArrayList<String>();
		newList = new ArrayList<String>();
		devIdList = new ArrayList<String>();
		newList1 = new ArrayList<String>();
		devIdList1 = new ArrayList<String>();
		dev_receivetime = new ArrayList<String>();
		origData = new ArrayList<String>();
		devParamUnit = new ArrayList<String>();
		devParamUnitId = new ArrayList<String>();
		devIds = new ArrayList<String>();
		meterIds = new ArrayList<String>();
		dev_xs = new ArrayList<String>();
		list_receivetime = new ArrayList<ArrayList<String>>();
		list_devParamUnitId = new ArrayList<ArrayList<String>>();
		list_devId = new ArrayList<ArrayList<String>>();
		list_devXS = new ArrayList<ArrayList<String>>();
		list_meterId = new ArrayList<ArrayList<String>>();
		list_origData = new ArrayList<ArrayList<String>>();
		list_devParamUnit = new ArrayList<ArrayList<String>>();
		meterInfos = new ArrayList<MeterInfo>();
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		pull_listview = ((PullableListView) findViewById(R.id.pull_list));
		tv_first = (TextView) findViewById(R.id.tv_first);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_allene = (TextView) findViewById(R.id.tv_allene);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		rel_enetype = (RelativeLayout) findViewById(R.id.rel_enetype);
		rel_dev = (RelativeLayout) findViewById(R.id.rel_dev);
		rel_date = (RelativeLayout) findViewById(R.id.rel_date);
		rel_btn = (LinearLayout) findViewById(R.id.rel_btn);
		lin_btn = (LinearLayout) findViewById(R.id.lin_btn);
		lin_date = (LinearLayout) findViewById(R.id.lin_date);
		img_bottom = (ImageView) findViewById(R.id.img_bottom);
		img_bottom_ene = (ImageView) findViewById(R.id.img_bottom_ene);
		img_dev = (ImageView) findViewById(R.id.img_dev);
		title = (TextView) findViewById(R.id.title);
		back_img = (ImageView) findViewById(R.id.back_img);
		rel_title = (LinearLayout) findViewById(R.id.rel_title);
		lin_dev = (LinearLayout) findViewById(R.id.lin_dev);
		lin_all = (LinearLayout) findViewById(R.id.lin_all);
		lin_save = (LinearLayout) findViewById(R.id.lin_save);
		lin_last = (RelativeLayout) findViewById(R.id.lin_last);
		title.setText("抄表记录");
		Drawable drawable= getResources().getDrawable(R.drawable.dev_bottom);
		// Arrow size as fractions of the screen size; for example 0.03125 of a 720-pixel width
		// gives 22 pixels. The same drawable instance is placed on both date labels.
		drawable.setBounds(0, 0, (int) (0.03125*width),(int) (0.009683098591549295*height));
		tv_startTime.setCompoundDrawables(null, null, drawable, null);
		tv_endTime.setCompoundDrawables(null, null, drawable, null);
		devHistoryInfos = new ArrayList<DevHistoryInfo>();
		// page is an int, so the adapter gets its value at construction time (1) and does not see
		// later changes to the field.
		devAllHistoryAdapter = new DevAllHistoryAdapter(list_devXS,
				list_meterId, list_devId, newList, list_devParamUnitId,
				list_receivetime, list_origData, list_devParamUnit, page,this);
		devAllHistoryAdapter.setOnRemindRefreshClick(this);
		pull_listview.setAdapter(devAllHistoryAdapter);
		tv_allene.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		rel_title.setOnClickListener(this);
		lin_dev.setOnClickListener(this);
		mDownloadButton.setCurrentText("下载抄表记录");
		mDownloadButton.setOnClickListener(this);
		lin_save.setOnClickListener(this);
	}

	private void showDialog() {
		// Waits for the next pre-draw so lin_all has been measured, passes that height to
		// ReminderDialog, and removes the listener first so the dialog is shown only once.
		ViewTreeObserver vto = lin_all.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				height_all = lin_all.getMeasuredHeight();
				lin_all.getMeasuredWidth();
				lin_all.getViewTreeObserver().removeOnPreDrawListener(this);
				ReminderDialog dialog = new ReminderDialog(DevAllHistoryActivity.this, R.style.Dialog, height_all);
				dialog.setCancelable(false);
				dialog.show();
				return true;
			}
		});
	}
	/**
	 * Every size is a fraction of MyApplication's screen size, so the layout scales with the
	 * device. For example btn_width = (int)(0.203125 * 720) = 146 on a 720-pixel-wide screen.
	 */
	private void resizeViews() {
		//按钮高度
		int btn_height=(int) (0.04401408450704225*height);
		//按钮宽度
		int btn_width=(int) (0.203125*width);
		//按钮区域顶部间隔
		int lin_padding_top=(int) (0.030809859154929578*height);
		//右侧选择日区域内边距
		int lin_padding_left=(int) (0.1640625*width);
		//控件间距
		int lin_margin=(int) (0.04225352112676056*height);
		//选择按钮水平内边距
		int rel_padding_right=(int) (0.025*width);
		//bottom宽度
		int img_width=(int) (0.03125*width);
		//bottom高度
		int img_height=(int) (0.009683098591549295*height);
		//选择栏高度
		int rel_height=(int) (0.06602112676056338*height);
		title.getLayoutParams().height=(int) (0.07922535211267606*height);
		//返回键宽度
		int img_back_width=(int) (0.109375*width);
		//返回键高度
		int img_back_height=(int) (0.061619718309859156*height);
		//标题栏水平内边距
		int title_padding_left = (int) (0.034375*width);
		rel_title.setPadding(title_padding_left,0, title_padding_left, 0);
		back_img.getLayoutParams().width=img_back_width;
		back_img.getLayoutParams().height=img_back_height;
		tv_day.getLayoutParams().width=btn_width;
		tv_day.getLayoutParams().height=btn_height;
		tv_week.getLayoutParams().width=btn_width;
		tv_week.getLayoutParams().height=btn_height;
		tv_month.getLayoutParams().width=btn_width;
		tv_month.getLayoutParams().height=btn_height;
		img_bottom.getLayoutParams().width=img_width;
		img_bottom.getLayoutParams().height=img_height;
		img_bottom_ene.getLayoutParams().width=img_width;
		img_bottom_ene.getLayoutParams().height=img_height;
		img_dev.getLayoutParams().width=(int) (0.0421875*width);
		img_dev.getLayoutParams().height=(int) (0.023767605633802816*height);
		rel_enetype.getLayoutParams().height=rel_height;
		rel_dev.getLayoutParams().height=rel_height;
		rel_btn.getLayoutParams().height=rel_height;
		lin_btn.setPadding(0, lin_padding_top, 0, 0);
		rel_btn.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		lin_date.setPadding(lin_padding_left, 0, lin_padding_left, 0);
		rel_enetype.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		rel_dev.setPadding(rel_padding_right, 0, rel_padding_right, 0);
		pull_listview.setPadding(0,0,0,0);
		lin_save.getLayoutParams().width=(int) (0.3125*width);
		lin_save.getLayoutParams().height=(int) (0.0528169014084507*height);
		// The reminder dialog appears when the "firstshow" preference is true or not yet stored;
		// this class never writes that preference.
		if (PreferenceUtils.getBoolean(getBaseContext(), "firstshow", true)) {
			showDialog();
		}
	}

	/**
	 * Sends one page of records for the given range, energy type and device. It also overwrites
	 * the shared sDateFormat and date fields with a compact timestamp, which onClick later
	 * replaces with its own formats.
	 */
	private void RequestUri(String startTime, String endTime, String eneType, String dev_id) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("eneType", eneType);
		map.put("meterId", "");
		map.put("orgRelationId",
				PreferenceUtils.getString(getBaseContext(), "orgRelationId"));
		map.put("page", page);
		map.put("pageSize", pageSize);
		map.put("devId", dev_id);
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			// The signature is AESOperator.encrypt of "timestamp-userCode". If encryption throws,
			// the request is still sent, without a signature.
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterDatasByDate.do", map,
				this);
		Log.d("查询抄表记录", map.toString());
	}

	/**
	 * Loads the meter list (names, energy types, meter ids) that fills meterInfos, the list behind
	 * the popup adapter; it is not paged.
	 */
	public void RequestUri2() {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgRelationId",
				PreferenceUtils.getString(getBaseContext(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(getBaseContext(), "entId"));
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG2, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do", map,
				this);
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// Both queries arrive here and are told apart by tag. The isLoadMore and isPullRefresh
		// flags are reset at the end for any response, except for the early return when total < 1,
		// which resets them itself.
		if (tag.equals(TAG)) {
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				// Picks the layout from whether the response text contains "meterData" and whether
				// a device filter is set. Without data, lin_last is shown, pulling is turned off,
				// and with a device filter tv_first shows the chosen device's name. Load-more is
				// always turned off here and turned on again below only if more pages remain.
				if (!json.contains("meterData") & dev_id.equals("")) {
					rel_dev.setVisibility(View.GONE);
					lin_last.setVisibility(View.VISIBLE);
					pull_listview.setRefreshEnable(false);
					pull_listview.setPullLoadEnable(false);
				}else if (!json.contains("meterData") & !dev_id.equals("")) {
					rel_dev.setVisibility(View.VISIBLE);
					lin_last.setVisibility(View.VISIBLE);
					tv_first.setText(dev_name);
					pull_listview.setRefreshEnable(false);
					pull_listview.setPullLoadEnable(false);
				}else if (json.contains("meterData") & dev_id.equals("")) {
					rel_dev.setVisibility(View.VISIBLE);
					lin_last.setVisibility(View.GONE);
					pull_listview.setRefreshEnable(true);
					pull_listview.setPullLoadEnable(false);
				}else {
					rel_dev.setVisibility(View.VISIBLE);
					lin_last.setVisibility(View.GONE);
					pull_listview.setRefreshEnable(true);
					pull_listview.setPullLoadEnable(false);
				}
				// Load more keeps the groups already shown (list_* and newList) and clears only
				// the per-response helper lists, so this page's groups are appended.
				if (isLoadMore) {
					ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					listScrollUp();
					newList1.clear();
					devIdList1.clear();
					devName.clear();
					devId.clear();
					meterId.clear();
					meterIdList1.clear();
					dev_xs.clear();
				}
				// A replacing load clears every list, including the ones the adapter holds, before
				// the new rows are parsed.
				if (isPullRefresh) {
					ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
					devHistoryInfos.clear();
					devName.clear();
					devId.clear();
					meterId.clear();
					dev_receivetime.clear();
					origData.clear();
					devParamUnit.clear();
					devParamUnitId.clear();
					devIds.clear();
					dev_xs.clear();
					meterIds.clear();
					list_receivetime.clear();
					list_devParamUnitId.clear();
					list_devId.clear();
					list_devXS.clear();
					list_meterId.clear();
					list_origData.clear();
					list_devParamUnit.clear();
					newList.clear();
					devIdList.clear();
					newList1.clear();
					meterIdList.clear();
					meterIdList1.clear();
				}
				try {
					// When "meterData" is missing, getJSONObject throws JSONException and control
					// jumps to the catch below, so the no-data cases end with only the layout
					// changes above.
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONObject("meterData")
							.getJSONArray("list");
					int total = jsonObject.getJSONObject("meterData").getInt(
							"totalRowCount");
					int endIndex = jsonObject.getJSONObject("meterData").getInt(
							"endIndex");
					// No matching rows: the list is emptied, both pull directions are turned off,
					// and the flags are reset here because this return skips the reset at the end
					// of the method.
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
					devHistoryInfos.addAll(JsonUtils.getArray(
							jsonArray.toString(), DevHistoryInfo.class));
					for (int i = 0; i < devHistoryInfos.size(); i++) {
						devName.add(devHistoryInfos.get(i).getDevNm());
					}
					// Keeps the first occurrence of each device name in arrival order; for example
					// names A, B, A give newList1 = [A, B]. The second pass copies newList1 into
					// newList, which on a load-more still holds the names of earlier pages.
					Set<String> set = new HashSet<String>();
					Iterator<String> iter = devName.iterator();
					while (iter.hasNext()) {
						String element = iter.next();
						if (set.add(element))
							newList1.add(element);
					}
					// 去重复时从新从Set中生成数组
					Set<String> set1 = new HashSet<String>();
					Iterator<String> iter1 = newList1.iterator();
					while (iter1.hasNext()) {
						String element1 = iter1.next();
						if (set1.add(element1))
							newList.add(element1);
					}

					// Same first-occurrence de-duplication for device ids and then for meter ids.
					for (int i = 0; i < devHistoryInfos.size(); i++) {
						devId.add(devHistoryInfos.get(i).getDevId());
					}
					Set<String> set2 = new HashSet<String>();
					Iterator<String> iter2 = devId.iterator();
					while (iter2.hasNext()) {
						String element2 = iter2.next();
						if (set2.add(element2))
							devIdList1.add(element2);
					}
					Set<String> set3 = new HashSet<String>();
					Iterator<String> iter3 = devIdList1.iterator();
					while (iter3.hasNext()) {
						String element3 = iter3.next();
						if (set3.add(element3))
							devIdList.add(element3);
					}
					for (int i = 0; i < devHistoryInfos.size(); i++) {
						meterId.add(devHistoryInfos.get(i).getMeterId());
					}
					Set<String> set4 = new HashSet<String>();
					Iterator<String> iter4 = meterId.iterator();
					while (iter4.hasNext()) {
						String element4 = iter4.next();
						if (set4.add(element4))
							meterIdList1.add(element4);
					}
					Set<String> set5 = new HashSet<String>();
					Iterator<String> iter5 = meterIdList1.iterator();
					while (iter5.hasNext()) {
						String element5 = iter5.next();
						if (set5.add(element5))
							meterIdList.add(element5);
					}

					// Groups rows by device name: for each distinct name, every row is scanned and
					// its fields are collected in row order. For example rows A1, B1, A2 give
					// group A = rows 0 and 2 and group B = row 1. The cost is names times rows.
					for (int j = 0; j < newList1.size(); j++) {
						for (int k = 0; k < devHistoryInfos.size(); k++) {
							if (devHistoryInfos
									.get(k)
									.getDevNm()
									.equals(newList1.get(j))) {
								dev_receivetime.add(devHistoryInfos.get(k)
										.getReceiveTime());
								origData.add(devHistoryInfos.get(k)
										.getOrigData());
								devParamUnit.add(devHistoryInfos.get(k)
										.getDevParamUnit());
								devParamUnitId.add(devHistoryInfos.get(k)
										.getDevParamId());
								devIds.add(devHistoryInfos.get(k).getDevId());
								meterIds.add(devHistoryInfos.get(k)
										.getMeterId());
								dev_xs.add(devHistoryInfos.get(k).getDevXS());
							}
						}
						// The filled scratch lists go into the outer lists and are then replaced
						// with new instances; without the replacement, every group would share,
						// and keep adding to, the same lists.
						list_devParamUnitId.add(devParamUnitId);
						list_devId.add(devIds);
						list_devXS.add(dev_xs);
						list_meterId.add(meterIds);
						list_receivetime.add(dev_receivetime);
						list_origData.add(origData);
						list_devParamUnit.add(devParamUnit);
						dev_receivetime = new ArrayList<String>();
						origData = new ArrayList<String>();
						devParamUnit = new ArrayList<String>();
						devParamUnitId = new ArrayList<String>();
						devIds = new ArrayList<String>();
						meterIds = new ArrayList<String>();
						dev_xs = new ArrayList<String>();
					}
					tv_first.setText(newList.get(0));
					devAllHistoryAdapter.notifyDataSetChanged();
					// More pages remain while endIndex < total. For example total 25 and endIndex
					// 10 move page from 1 to 2 and turn on pull-to-load.
					if (endIndex < total) {
						page++;
						pull_listview.setPullLoadEnable(true);
					} else {
						pull_listview.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					devAllHistoryAdapter.notifyDataSetChanged();
				}
			} else {
				if (isLoadMore) {
					ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
				}
				if (isPullRefresh) {
					ptrl.refreshFinish(PullToRefreshLayout.FAIL);
				} 
				// On a status failure outside load-more, page steps back by one as long as it is
				// above 1.
				if (page != 1 && !isLoadMore) {
					page--;
				}
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equals(TAG2)) {
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				try {
					JSONArray jsonArray = new JSONObject(json).getJSONArray("list");
					meterInfos.addAll(JsonUtils.getArray(jsonArray.toString(), MeterInfo.class));
					// The first meter becomes the default meter_id passed to the device picker
					// until a popup item is chosen.
					if (!meterInfos.isEmpty()) {
						meter_id = meterInfos.get(0).getMeterId();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
		isLoadMore = false;
		isPullRefresh = false;
	}
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message sent to this handler cancels a pending scroll.
			handler.removeCallbacks(run_scroll_up);
		}
	};
	Runnable run_scroll_up=new Runnable() {
		
		@Override
		public void run() {
			pull_listview.smoothScrollBy(20,20);
		}
	};
	/**
	 * Cancels any pending scroll first so at most one is queued, then scrolls the list 20 pixels
	 * over 20 ms after a 200 ms delay, making newly appended rows visible.
	 */
	public void listScrollUp() {
		listScrollOff();
		handler.postDelayed(run_scroll_up, 200);
	}

	public void listScrollOff() {
		handler.removeCallbacks(run_scroll_up);
	}
	@Override
	public void requestError(Object tag, VolleyError e) {
		// Only the record query drives the pull layout, so only its failure finishes refresh or
		// load-more; a failed meter-list query only shows a toast.
		if (tag.equals(TAG)) {
			if (isLoadMore) {
				ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
			if (isPullRefresh) {
				ptrl.refreshFinish(PullToRefreshLayout.FAIL);
			}
			isLoadMore = false;
			isPullRefresh = false;
		}
		// The toast says either that the request failed or that there is no network, depending on
		// AndroidUtils.isNetWork.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_title:
			finish();
			break;
		// Day range: both ends are today's date taken from the first 10 characters. update() reads
		// the startTime and endTime fields, so setting the labels afterwards does not change the
		// query.
		case R.id.tv_day:
			mDownloadButton.setCurrentText("下载抄表记录");
			isDownReport = true;
			sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
			date = sDateFormat.format(new java.util.Date());
			startTime=date.subSequence(0, 10).toString();
			endTime=date.subSequence(0, 10).toString();
			update();
			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tag = TAG_DAY;
			tv_day.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			break;
		// getWeek sets the range from Monday to today, sets the labels and calls update(); the
		// label updates here repeat the same text.
		case R.id.tv_week:
			mDownloadButton.setCurrentText("下载抄表记录");
			isDownReport = true;
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new java.util.Date());
			getWeek(date);
			tv_startTime.setText(startTime.substring(0, 4) + "年"
					+ startTime.substring(5, 7) + "月"
					+ startTime.substring(8, 10) + "日");
			tv_endTime.setText(endTime.substring(0, 4) + "年"
					+ endTime.substring(5, 7) + "月" + endTime.substring(8, 10)
					+ "日");
			tag = TAG_WEEK;
			tv_week.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_selected));
			tv_day.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			tv_month.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			break;
		case R.id.tv_month:
			mDownloadButton.setCurrentText("下载抄表记录");
			isDownReport = true;
			// getMonth sets the range from the 1st of the month to today and reloads; a parse
			// failure leaves the old range.
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new java.util.Date());
			try {
				getMonth(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tag = TAG_MONTH;
			tv_month.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_selected));
			tv_week.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			tv_day.setBackground(getResources().getDrawable(R.drawable.dev_allhistory_normal));
			break;
		// Code 0 makes the picker's confirm write startTime, and code 1 makes it write endTime.
		case R.id.tv_startTime:
			mDownloadButton.setCurrentText("下载抄表记录");
			isDownReport = true;
			showDatePicker(tv_startTime,0);
			break;
		case R.id.tv_endTime:
			mDownloadButton.setCurrentText("下载抄表记录");
			isDownReport = true;
			showDatePicker(tv_endTime,1);
			break;
		case R.id.tv_allene:
			// The popup and its list are built once and reused. The adapter wraps meterInfos,
			// which RequestUri2 fills with addAll, so items that arrive later show up when the
			// adapter is set again on the next open.
			if (pop == null) {
				listView = new MyMaxHeightListView(getBaseContext());
				listView.setDivider(getResources().getDrawable(R.drawable.dev_line));
				listView.setDividerHeight(1);
				listView.setCacheColorHint(0);
				listView.setVerticalScrollBarEnabled(false);
				listView.setFadingEdgeLength(0);
				adapter = new EneTypeAdapter(meterInfos,getBaseContext());
				pop = new PopupWindow(listView,(int) (0.328125*width),ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pop.setAnimationStyle(R.style.AnimTools);
			}
			pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background)));
			// The x offset of screen width minus popup width pushes the popup to the right of
			// rel_enetype.
			pop.showAsDropDown(rel_enetype,width-(int)(0.328125 * width), 0);
			listView.setListViewHeight((int) (0.352112676056338*height));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_allene.setText(meterInfos.get(position).getName());
					// Choosing an energy type also switches meter_id and clears dev_id, so the
					// reload drops any device filter.
					eneType = meterInfos.get(position).getEneType();
					meter_id = meterInfos.get(position).getMeterId();
					dev_id = "";
					mDownloadButton.setCurrentText("下载抄表记录");
					isDownReport = true;
					update();
					dismissPopWindow();
				}
			});
			break;
		case R.id.lin_dev:
			// Opens the device picker for the current meter in read mode (view_type 202); a chosen
			// device comes back through UpdateReceiver's broadcast action.
			Intent intent = new Intent(DevAllHistoryActivity.this,CheckDevActivity.class);
			intent.putExtra("view_type", TYPE_READ);
			intent.putExtra("meter_id", meter_id);
			startActivity(intent);
			break;
		case R.id.anim_btn:
			if (!isDownReport) {
				T.showShort(getBaseContext(), "没有下载数据...");
			}else {
				if (isDown) {
				sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				date = sDateFormat.format(new java.util.Date());
				isDown = false;
				try {
					// The export URL is built by plain concatenation of the current range, energy
					// type, role, organisation and a fresh signature of "timestamp-userCode"; the
					// values are not URL-encoded.
					downReportUrl = "http://203.0.113.10:8080/dmf/meterManageAction/exportExcel.do"+"?startTime="
							+ startTime
							+ "&mark=0&userCode=" + PreferenceUtils.getString(getBaseContext(), "userCode")
							+ "&userEnterid="
							+ PreferenceUtils.getString(getBaseContext(), "entId")
							+ "&timesTamp="
							+ date
							+ "&eneType="
							+ eneType
							+ "&endTime="
							+ endTime
							+ "&signature="
							+AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode"))
							+ "&Rid="
							+ PreferenceUtils.getString(this, "roleId")
							+ "&orgRelationId="
							+ PreferenceUtils
									.getString(getBaseContext(), "orgRelationId");
					L.d("downReportUrl", downReportUrl);
					L.d("eneType", eneType);
					// The download runs off the main thread and reports to mHandler. The file name
					// is built from the popup label and both date labels, and the file is saved in
					// finalPath.
					new Thread() {
						@Override
						public void run() {
							try {
								DownLoadManager.getFileFromServer(downReportUrl,mHandler,"抄表记录"+tv_allene.getText().toString()+tv_startTime.getText().toString()+"至"+tv_endTime.getText().toString(),finalPath);
							} catch (Exception e) {
								e.printStackTrace();
								isDown = true;
							}
						}
					}.start();
				} catch (Exception e1) {
					e1.printStackTrace();
					isDown = true;
				}
				}else {
					T.showShort(getBaseContext(), "正在下载中...");
				}
			}
			break;
		case R.id.lin_save:
			Intent saveIntent = new Intent(DevAllHistoryActivity.this, CheckReadingActivity.class);
			startActivity(saveIntent);
			break;
		default:
			break;
		}
	}
	
	public void dismissPopWindow() {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}
	
	/**
	 * MyDialog is given tv and the picked date is read back from tv's text. On confirm, the year
	 * and month characters become '-' and the day character is dropped, so "YYYY年MM月DD日" becomes
	 * "YYYY-MM-DD".
	 */
	private void showDatePicker(final TextView tv,final int code) {
		MyDialog dialog = new MyDialog(DevAllHistoryActivity.this, R.style.Dialog, tv, false, 0,new MyDialog.LeaveMyDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.tv_confirm:
					switch (code) {
					case 0:
						startTime = tv.getText().toString().replace(
								"年", "-").replace("月", "-")
								.replace("日", "");
						update();
						break;
					case 1:
						endTime = tv.getText().toString().replace(
								"年", "-").replace("月", "-")
								.replace("日", "");
						update();
					default:
						break;
					}
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * A pull-down reloads page 1 and, through isPullRefresh, replaces all groups.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isPullRefresh = true;
		page = 1;
		RequestUri(startTime, endTime, eneType, dev_id);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		RequestUri(startTime, endTime, eneType, dev_id);
	}
	
	

	/**
	 * Created during activity construction on the main thread, so handleMessage can touch views.
	 * Any message resets the download flags and the button and shows the success toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			isDown = true;
			isDownReport = true;
			mDownloadButton.setState(0);
			mDownloadButton.setCurrentText("下载抄表记录");
			T.showShort(getBaseContext(), "文件下载成功");
		}
	};
	
	/**
	 * Clears what is shown at once, then reloads page 1 as a replacing load; requestSuccess clears
	 * the remaining lists because isPullRefresh is set. It does nothing before initView has
	 * created devHistoryInfos.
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
			devAllHistoryAdapter.notifyDataSetChanged();
			isPullRefresh = true;
			page = 1;
			RequestUri(startTime, endTime, eneType, dev_id);
		}
	}

	/**
	 * The range runs from the 1st of the current month to the given date; the labels are updated
	 * before update() sends the query.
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
	 * The range runs from this week's Monday to the given date. If parsing fails, date stays null
	 * and getMonday receives null.
	 */
	public void getWeek(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar.getInstance();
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
	 * 获得本周星期一的日期
	 */
	public Date getMonday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		// When the date falls on the calendar's first day of the week, the calendar moves back 7
		// days before setting Monday. With a Sunday-first week, setting MONDAY on a Sunday would
		// otherwise give the next day; going back first gives the Monday six days earlier.
		if (cDay.get(Calendar.DAY_OF_WEEK) == cDay.getFirstDayOfWeek()) {
			cDay.add(Calendar.DAY_OF_YEAR, -7);
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			date = cDay.getTime();
		} else {
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			date = cDay.getTime();
		}
		return date;
	}

	/**
	 * 获得本周星期日的日期
	 */
	public Date getSunday(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		// Unless the week starts on Saturday, the calendar moves ahead 7 days and then sets
		// DAY_OF_WEEK to Sunday within that week.
		if (Calendar.SATURDAY != cDay.getFirstDayOfWeek()) {
			cDay.add(Calendar.DAY_OF_YEAR, 7);
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			date = cDay.getTime();
		}
		return date;
	}

	/**
	 * 获得本月的第一天的日期
	 */
	public Date getFirstDayOfMonth(Date date) {
		// Only the day of month changes, so the time of day from the input is kept.
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		cDay.set(Calendar.DAY_OF_MONTH, 1);
		date = cDay.getTime();
		return date;
	}

	/**
	 * 获得本月的最后一天的日期
	 */
	public Date getLastDayOfMonth(Date date) {
		Calendar cDay = Calendar.getInstance();
		cDay.setTime(date);
		// getActualMaximum gives the real length of the month, for example 28 or 29 for February
		// depending on the year.
		cDay.set(Calendar.DAY_OF_MONTH, cDay.getActualMaximum(Calendar.DAY_OF_MONTH));
		date = cDay.getTime();
		return date;
	}

	/**
	 * Lists meter names in the energy-type popup. getItem and getItemId return the position, so
	 * the click handler reads meterInfos by position.
	 */
	class EneTypeAdapter extends BaseAdapter{
		List<MeterInfo> meterInfos;
		Context mContext;

		public EneTypeAdapter(List<MeterInfo> meterInfos, Context mContext) {
			super();
			this.meterInfos = meterInfos;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return meterInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Inflates enetype_item only when there is no recycled row; otherwise the holder
			// stored in the view's tag avoids another findViewById.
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
	
	IntentFilter filter_update = new IntentFilter();
	
	UpdateReceiver receiver_update = new UpdateReceiver();

	/**
	 * Keeps onStart from adding the actions and registering again after each stop and start; the
	 * receiver stays registered until onDestroy.
	 */
	private boolean isReceiverRegistered = false;

	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first action changes the device filter and reloads; any other action is
			// ignored.
			if (intent.getAction().equals("com.cylelix.elecbee.meter_reading.CheckDevActivity")) {
				dev_id = intent.getStringExtra("dev_id");
				dev_name = intent.getStringExtra("dev_name");
				update();
			}
		}
	}
	
	@Override
	protected void onStart() {
		if (!isReceiverRegistered) {
			filter_update.addAction("com.cylelix.elecbee.meter_reading.CheckDevActivity");
			filter_update.addAction("com.cylelix.elecbee.meter_reading.CheckDevActivity1");
			registerReceiver(receiver_update, filter_update);
			isReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver_update);
		super.onDestroy();
	}

	@Override
	public void remindRefresh() {
		update();
	}
	
}
