/*
 * Shows a summary of meter readings for a chosen date range and energy type, and downloads the
 * matching report file. onCreateView sets the range to today and fires two requests: the summary
 * query, tagged 10, and the energy-type list, tagged 20. requestSuccess routes each response by
 * that tag. The day, week and month tabs, the date pickers and the type popup all rewrite the
 * shared startTime, endTime and eneType, then call update, which re-issues the summary query. The
 * download button only acts after a summary with a non-zero reading, and mHandler re-enables it
 * once the download reports back.
 */
package com.cylelix.elecbee.meter_reading;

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
import com.cylelix.elecbee.adapter.ReportDownAdapter;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.fragment.BaseFragment;
import com.cylelix.elecbee.ui.myview.AnimDownloadProgressButton;
import com.cylelix.elecbee.ui.myview.MyDialog;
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

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ReportDownLoadFragment extends BaseFragment implements
		RequestListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private ListView listView;
	private EneTypeAdapter adapter;

	private SimpleDateFormat sDateFormat;

	private String date; // 系统当前时间

	private PullToRefreshLayout ptrl;
	private boolean isPullRefresh = false;

	// listView
	private PullableListView pull_listview;

	// 用来存放抄表记录
	private ArrayList<HashMap<String, Object>> devHistoryInfos;

	// 历史数据用
	private ArrayList<String> devName;
	private ArrayList<String> dev_receivetime;
	private ArrayList<String> origData;
	private ArrayList<String> devParamUnit;
	private ArrayList<ArrayList<String>> list_receivetime;
	private ArrayList<ArrayList<String>> list_origData;
	private ArrayList<ArrayList<String>> list_devParamUnit;

	// Both bounds are kept as yyyy-MM-dd strings. Being static, they are shared by every instance
	// of this fragment and outlive its view.
	private static String startTime = "";
	private static String endTime = "";

	// 电能类型集合
	private ArrayList<MeterInfo> meterInfos;

	// 接受的flag
	private final int TAG = 10;
	private final int TAG2 = 20;

	// 适配器
	private ReportDownAdapter mReportDownAdapter;

	// 组件参数
	int width = MyApplication.screenWidth; // 屏幕宽度
	int height = MyApplication.screenHeight; // 屏幕高度

	// 隐藏的布局
	private LinearLayout hide;

	// 电能类型选择布局
	private RelativeLayout rel_enetype;

	// 最上面的日、周、月
	private LinearLayout lin_btn;
	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_month;
	// Values stored in tag to record which of the day, week or month tabs was last pressed.
	private int TAG_DAY = 0;
	private int TAG_WEEK = 1;
	private int TAG_MONTH = 2;
	// 当前所选的标签
	private int tag = 0;

	// 开始时间和结束时间
	private LinearLayout lin_date;
	private TextView tv_startTime;
	private TextView tv_endTime;
	private RelativeLayout rel_date;

	// ITEM中的图片
	private ImageView img_bottom;
	private ImageView img_bottom_ene;

	// 顶部按钮布局
	private LinearLayout rel_btn;

	// 电能类型选择
	private TextView tv_allene_report;

	private PopupWindow pop;
	// eneType is what the summary query and download send. eneType1 and eneTypeName hold the last
	// popup choice, so the tab handlers can restore the type and its label from them.
	private String eneType = "0";
	private String eneType1 = "0";
	private String eneTypeName = "电表";

	// True when no download is running. It is cleared before the download thread starts and set
	// again by mHandler or on a failure.
	private boolean isDown = true;

	// 是否有数据用来下载报表
	private boolean isDownReport = false;

	// 存放下载报表的url
	private String downReportUrl = null;

	private AnimDownloadProgressButton mDownloadButton;

	private String finalPath;

	// Runs on the main thread. handleMessage ignores the message contents, so any message posted
	// to it is treated as a finished download and re-arms both download flags.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			isDown = true;
			isDownReport = false;
			mDownloadButton.setState(0);
			mDownloadButton.setCurrentText("下载完成");
			T.showShort(getActivity(), "文件下载成功");
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_download_fragment, null);
		// The per-user folder under the app's save path is created here if absent, so the
		// downloader always has a target directory.
		finalPath = MyApplication.SAVE_FILE_PATH + File.separator
				+ PreferenceUtils.getString(getActivity(), "userId");
		File file = new File(finalPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		initView(view);
		resizeViews(view);

		// The pattern has no separator between date and time, so the first ten characters are
		// exactly yyyy-MM-dd. Positions 0-4, 5-7 and 8-10 then give year, month and day for the
		// labels.
		sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		date = sDateFormat.format(new java.util.Date());

		startTime = date.subSequence(0, 10).toString();
		endTime = date.subSequence(0, 10).toString();

		tv_startTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		tv_endTime.setText(date.substring(0, 4) + "年" + date.substring(5, 7)
				+ "月" + date.substring(8, 10) + "日");
		// 初始化数据
		update();
		RequestUri2();
		return view;
	}

	@SuppressLint("CutPasteId")
	private void initView(View view) {
		devName = new ArrayList<String>();
		newList = new ArrayList<String>();
		dev_receivetime = new ArrayList<String>();
		origData = new ArrayList<String>();
		devParamUnit = new ArrayList<String>();
		list_receivetime = new ArrayList<ArrayList<String>>();
		list_origData = new ArrayList<ArrayList<String>>();
		list_devParamUnit = new ArrayList<ArrayList<String>>();
		meterInfos = new ArrayList<MeterInfo>();

		mDownloadButton = (AnimDownloadProgressButton) view
				.findViewById(R.id.anim_btn);

		tv_allene_report = (TextView) view
				.findViewById(R.id.tv_allene_report);
		tv_allene_report.setOnClickListener(this);

		img_bottom_ene = (ImageView) view
				.findViewById(R.id.img_bottom_ene);

		rel_enetype = (RelativeLayout) view
				.findViewById(R.id.rel_enetype1);

		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_week = (TextView) view.findViewById(R.id.tv_week);
		tv_month = (TextView) view.findViewById(R.id.tv_month);
		tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
		rel_btn = (LinearLayout) view.findViewById(R.id.rel_btn);
		lin_btn = (LinearLayout) view.findViewById(R.id.lin_btn);
		lin_date = (LinearLayout) view.findViewById(R.id.lin_date);

		img_bottom = (ImageView) view.findViewById(R.id.img_bottom);

		hide = (LinearLayout) view.findViewById(R.id.hidee);

		ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
		ptrl.setOnRefreshListener(this);
		pull_listview = (PullableListView) view
				.findViewById(R.id.report_down_list);
		pull_listview.setPullLoadEnable(false);
		devHistoryInfos = new ArrayList<HashMap<String, Object>>();

		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		mDownloadButton.setCurrentText("下载报表");
		mDownloadButton.setOnClickListener(this);

		mReportDownAdapter = new ReportDownAdapter(getActivity(),
				devHistoryInfos);// 创建适配器
		pull_listview.setAdapter(mReportDownAdapter);
	}

	/**
	 * 改变控件大小
	 */
	private void resizeViews(View view) {
		// Sizes are scaled from a 256 by 1136 design grid. For example, a 1920-pixel-tall screen
		// gives a button height of 50 / 1136 × 1920 = 84.5, which is truncated to 84.
		int btn_height = (int) (50 / 1136.0 * height);
		int btn_width = (int) (52 / 256.0 * width);
		int lin_padding_top = (int) (35 / 1136.0 * height);
		int lin_padding_left = (int) (42 / 256.0 * width);
		int rel_padding_top = (int) (48 / 1136.0 * height);
		int rel_padding_right = (int) (6.4 / 256 * width);
		int img_width = (int) (8 / 256.0 * width);
		int img_height = (int) (11 / 1136.0 * height);
		int rel_height = (int) (75 / 1136.0 * height);

		rel_enetype.getLayoutParams().height = rel_height;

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

		lin_btn.setPadding(0, lin_padding_top, 0, lin_padding_top);
		rel_btn.setPadding(0, rel_padding_top, rel_padding_right, 0);
		lin_date.setPadding(lin_padding_left, 0, lin_padding_left, 0);
	}

	/**
	 * 请求抄表汇总数据
	 */
	private void RequestUri(String startTime, String endTime, String eneType) {
		// The 14-digit timestamp is stored in the shared date field and also signed. The signature
		// is the AES encryption of that timestamp, a dash and the user code, so both values come
		// from the same instant.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		map.put("eneType", eneType);
		map.put("orgRelationId",
				PreferenceUtils.getString(getActivity(), "orgRelationId"));
		map.put("userEnterid",
				PreferenceUtils.getString(getActivity(), "entId"));
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		map.put("timesTamp", date);
		try {
			// If encryption throws, the exception is only printed, and the request still goes out
			// without a signature entry.
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG, "http://203.0.113.10:38080/dmf/meterManageAction/queryMeterSumData.do", map, this);
	}

	public void RequestUri2() {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new java.util.Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgRelationId",
				PreferenceUtils.getString(getActivity(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		map.put("timesTamp", date);
		try {
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG2, "http://203.0.113.10:38080/dmf/meterManageAction/queryMeterPercent.do", map, this);
	}

	// 适配器用来存放的集合
	private ArrayList<String> newList;

	@Override
	public void requestSuccess(Object tag, String json) {
		// tag arrives as an Object, so the int constant is autoboxed to Integer for equals to
		// match.
		if (tag.equals(TAG)) {
			devHistoryInfos.clear();
			isDownReport = false;
			// The old rows and the download permission are dropped before the status is checked,
			// so a failed query also leaves nothing to download.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				if (isPullRefresh) {
					ptrl.refreshFinish(0);
					devHistoryInfos.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray.length() != 0) {
						ptrl.setVisibility(View.VISIBLE);
						hide.setVisibility(View.VISIBLE);
						pull_listview.setRefreshEnable(true);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj = jsonArray.getJSONObject(i);
							map.put("id", obj.getString("id"));
							map.put("dev_name", obj.getString("dev_name"));
							map.put("orig_data", obj.getString("orig_data"));
							map.put("unit", obj.getString("unit"));
							// A reading that is not a number is logged and skipped. It neither
							// enables the download nor stops the row from being listed.
							try {
								if (Float.parseFloat(obj.getString("orig_data")) != 0) {
									isDownReport = true;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							devHistoryInfos.add(map);
						}
						mReportDownAdapter.notifyDataSetChanged();// 刷新适配器
					} else {
						pull_listview.setRefreshEnable(false);
						ptrl.setVisibility(View.GONE);
						hide.setVisibility(View.GONE);
						T.showShort(getActivity(), "未查到数据");
						mReportDownAdapter = new ReportDownAdapter(getActivity(),
								devHistoryInfos);// 创建适配器
						pull_listview.setAdapter(mReportDownAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (isPullRefresh) {
					ptrl.refreshFinish(1);
				}
				Toast.makeText(getActivity(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equals(TAG2)) {
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// Parsed entries are appended to meterInfos. The popup's EneTypeAdapter holds
					// this same list object, so it shows them without being rebuilt.
					meterInfos
							.addAll(JsonUtils.getArray(jsonArray.toString(),
									MeterInfo.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Only a failed summary query ends a pull-to-refresh, with the failure code 1. The toast
		// then depends on whether a network is available.
		if (tag.equals(TAG) && isPullRefresh) {
			ptrl.refreshFinish(1);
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

	/*
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_day:
			// Day tab: both bounds become today's yyyy-MM-dd. eneType is restored from the last
			// popup choice before update re-queries.
			sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
			date = sDateFormat.format(new java.util.Date());
			startTime = date.subSequence(0, 10).toString();
			endTime = date.subSequence(0, 10).toString();

			eneType = eneType1;

			mDownloadButton.setCurrentText("下载报表");

			tv_allene_report.setText(eneTypeName);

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
			eneType = eneType1;

			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new java.util.Date());

			mDownloadButton.setCurrentText("下载报表");

			tv_allene_report.setText(eneTypeName);

			// getWeek sets the bounds and queries. The labels are then rewritten from the new
			// startTime and endTime.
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
			eneType = eneType1;

			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			date = sDateFormat.format(new java.util.Date());

			mDownloadButton.setCurrentText("下载报表");

			tv_allene_report.setText(eneTypeName);

			// getMonth sets the labels and queries itself. A parse failure is only logged, leaving
			// the previous range in place.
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
			showDatePicker(tv_startTime, 0);
			mDownloadButton.setCurrentText("下载报表");
			break;
		case R.id.tv_endTime:
			showDatePicker(tv_endTime, 1);
			mDownloadButton.setCurrentText("下载报表");
			break;
		case R.id.tv_allene_report:
			// The popup, its ListView and its adapter are built once and reused. Later clicks only
			// re-show the popup and re-attach the adapter and click listener.
			if (pop == null) {

				listView = new ListView(getActivity());
				listView.setDivider(getResources()
						.getDrawable(R.drawable.dev_line)); // 添加分隔符
				listView.setDividerHeight(1); // 设置分隔符的高度
				listView.setCacheColorHint(0);// 避免列表在滚动的时候背景变黑
				listView.setVerticalScrollBarEnabled(false);
				listView.setFadingEdgeLength(0);

				adapter = new EneTypeAdapter(meterInfos, getActivity());

				// The popup is 84/256 of the screen wide. For a 1080-pixel width that is 354
				// pixels, so the x offset of 1080 - 354 = 726 puts its right edge at the screen's
				// right edge.
				pop = new PopupWindow(listView, (int) (84 / 256.0 * width),
						(int) (400 / 1136.0 * height), true);

			}

			pop.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.transparent_background)));
			pop.showAsDropDown(rel_enetype, width
					- (int) (84 / 256.0 * width), 0);
			listView.setAdapter(adapter);

			// A chosen row sets the label, eneTypeName, eneType and eneType1 from meterInfos at
			// that position, re-queries through update and closes the popup.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					L.d("position", position + "");
					L.d("meterInfos", meterInfos.size() + "");

					tv_allene_report.setText(meterInfos.get(position).getName());

					eneTypeName = meterInfos.get(position).getName();
					eneType = meterInfos.get(position).getEneType();
					eneType1 = meterInfos.get(position).getEneType();
					mDownloadButton.setCurrentText("下载报表");

					update();

					dismissPopWindow();
				}
			});

			break;
		case R.id.anim_btn:
			// Both gates must pass: the last summary held a non-zero reading, and no earlier
			// download is still running.
			if(isDownReport){
				if (isDown) {
					sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					date = sDateFormat.format(new java.util.Date());
					isDown = false;
					try {
						// The query repeats the summary parameters plus a fresh timestamp and its
						// signature, built the same way as in RequestUri.
						downReportUrl = "http://203.0.113.10:38080/dmf/meterManageAction/exportExcel.do" + "?"
								+ "startTime=" + startTime + "&userCode="
								+ PreferenceUtils.getString(getActivity(), "userCode") + "&userEnterid="
								+ PreferenceUtils.getString(getActivity(), "entId")
								+ "&timesTamp=" + date + "&eneType=" + eneType
								+ "&endTime=" + endTime + "&signature="
								+ AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")) + "&orgRelationId="
								+ PreferenceUtils.getString(getActivity(), "orgRelationId");

						L.d("downReportUrl", downReportUrl);
						L.d("eneType", eneType);
						// The file transfer runs off the main thread. The file name is built from
						// the current type label and the two date labels, and the file is written
						// into the per-user folder.
						new Thread() {
							public void run() {
								try {
									DownLoadManager.getFileFromServer(
											downReportUrl,
											mHandler,
											"抄表记录报表"
													+ tv_allene_report.getText()
															.toString() + tv_startTime
													.getText().toString()
													+ "至"
													+ tv_endTime.getText().toString(), finalPath);
								} catch (Exception e) {
									// A failed download re-opens the gate directly, since mHandler
									// is not reached on this path.
									isDown = true;
									e.printStackTrace();
								}
							};
						}.start();
					} catch (Exception e1) {
						e1.printStackTrace();
						isDown = true;
					}
				} else {
					T.showShort(getActivity(), "正在下载中...");
				}
			}else{
				T.showShort(getActivity(), "没有下载数据...");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 取消PopupWindow
	 */
	public void dismissPopWindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	// code says which bound the dialog edits: 0 for start, 1 for end. Only the confirm button
	// changes anything.
	private void showDatePicker(final TextView tv, final int code) {
		MyDialog dialog = new MyDialog(getActivity(), R.style.Dialog, tv,
				false, 0, new MyDialog.LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.tv_confirm:
							switch (code) {
							case 0:
								// Turns the label format back into the stored form, for example
								// YYYY年MM月DD日 becomes YYYY-MM-DD, then re-queries with the new
								// bound.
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
						}
					}
				});
		dialog.show();
	}

	/*
	 * 更新数据
	 */
	public void update() {
		// devHistoryInfos is only non-null after initView, so a call made before the view exists
		// sends no request.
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

	// Month range: from the first day of the given date's month up to the given date itself. Both
	// are formatted as yyyy-MM-dd before the labels are set and the query is sent.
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

	// Week range: from the Monday chosen by getMonday up to the given day. A parse failure leaves
	// date null for getMonday.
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

	// Moves the date to Monday within the Calendar week that holds it, using the default locale's
	// first day of the week.
	public Date getMonday(Date date) {

		Calendar cDay = Calendar.getInstance();

		cDay.setTime(date);

		int dayWeek = cDay.get(Calendar.DAY_OF_WEEK);// 获取今天是周几

		// With a Sunday-first calendar, snapping a Sunday straight to Monday would give the next
		// day. Stepping back seven days first makes a Sunday give the Monday six days earlier
		// instead. In a Monday-first calendar, a Monday gives the Monday a week before.
		if (dayWeek == cDay.getFirstDayOfWeek()) {// 如果是一周的第一天，则退回上一周
			cDay.add(Calendar.DAY_OF_YEAR, -7);// 日期加的话向后推移，减的话则向前推移
			cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			return cDay.getTime();
		}

		// For every other day, the date is moved within its own week to that week's Monday.
		cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 1表示周日，2表示周一，7表示周六

		Date time = cDay.getTime();

		return time;

	}

	// Unless the locale's week starts on Saturday, the date jumps forward seven days and then
	// moves to Sunday within that week. Otherwise the input date is returned unchanged.
	public Date getSunday(Date date) {

		Calendar cDay = Calendar.getInstance();

		cDay.setTime(date);

		// 如果一周的第一天不是星期六，则将日期调整到下一周的星期日。

		if (Calendar.SATURDAY != cDay.getFirstDayOfWeek()) {

			cDay.add(Calendar.DAY_OF_YEAR, 7);// 日期加的话向后推移，减的话则向前推移

			cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);// 1表示周日，2表示周一，7表示周六

			Date time = cDay.getTime();

			return time;

		}

		return date;

	}

	// 当月的第一天

	public Date getFirstDayOfMonth(Date data) {

		// Keeps the year, month and time of day, and only sets the day of the month to 1.
		Calendar cDay = Calendar.getInstance();

		cDay.setTime(data);

		cDay.set(Calendar.DAY_OF_MONTH, 1);

		return cDay.getTime();

	}

	// 当月的最后一天

	public Date getLastDayOfMonth(Date data) {

		Calendar cDay = Calendar.getInstance();

		cDay.setTime(data);

		// getActualMaximum depends on the month and year, for example 29 for February in a leap
		// year and 28 otherwise.
		cDay.set(Calendar.DAY_OF_MONTH,
				cDay.getActualMaximum(Calendar.DAY_OF_MONTH));

		Date time = cDay.getTime();

		return time;

	}

	/**
	 * Pulling listview of the listener
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The bounds and type are not changed here, so a pull re-runs the current query.
		// requestSuccess reads the flag to report the result to the refresh layout.
		isPullRefresh = true;

		RequestUri(startTime, endTime, eneType);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	// Lists the energy types in the popup. It reads the fragment's meterInfos list by reference,
	// so entries appended later appear without a new adapter.
	class EneTypeAdapter extends BaseAdapter {
		List<MeterInfo> meterInfos;
		Context mContext;

		public EneTypeAdapter(List<MeterInfo> meterInfos, Context mContext) {
			super();
			this.meterInfos = meterInfos;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			L.d("SAAAA", meterInfos.size() + "");
			return meterInfos.size();
		}

		/**
		 * Returns the position, not the MeterInfo. The popup's click handler looks the entry up in
		 * meterInfos itself.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled: the holder is created and stored in the view's tag only when
		 * inflating, and later reuses just reset the name text.
		 */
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

}
