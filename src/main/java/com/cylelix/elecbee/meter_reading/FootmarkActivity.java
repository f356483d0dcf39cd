/*
 * Loads the user's past meter readings from a server, groups them by device and shows one row per
 * device in a pull-to-refresh list, where a reading for each parameter can be typed or dictated
 * and then submitted. onCreate sets up the speech recognizer and views and calls RequestUri;
 * requestSuccess turns the TAG response into index-aligned per-device lists and builds
 * FootMarkAdapter. A row's save button joins its readings and parameter ids into orgData and
 * parmId and calls RequestUri3. A TAG3 reply either marks the row as read today through time_all,
 * or opens ShowDialog to ask for a range and resubmit. Dictation writes into the EditText held in
 * et_name, and a pull refresh clears every list before the reload.
 */
package com.cylelix.elecbee.meter_reading;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.FootMarkInfo;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.IOSAlertDialog;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.MyListview;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;
import com.cylelix.elecbee.ui.myview.pull.PullableListView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonParser;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.T;
import com.cylelix.elecbee.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 	Description ：抄表足迹
 */
public class FootmarkActivity extends CheckRecordPermissionsActivity implements
		RequestListener, PullToRefreshLayout.OnRefreshListener {
	private static String tag = FootmarkActivity.class.getSimpleName();
	ImageLoader imageLoader;
	private RelativeLayout rel_top, rel_bottom;
	private LinearLayout rel_title;
	private ImageView back_img;
	private TextView title, tv_cancel1, tv_confirm1, tv_top1, tv_top, tv_middle,
			cancel, confirm;
	private EditText et_middle;
	WheelMain wheelMain;
	private FootMarkAdapter footMarkAdapter;

	private String date, date_dev;

	private PullableListView pull_listview;
	private PullToRefreshLayout ptrl;
	private boolean isPullRefresh = false;
	/**
	 * Request tags sent with each call and matched in requestSuccess and requestError; the
	 * received tag is compared with equals, so it matches only an Integer of the same value.
	 */
	private final int TAG = 10;
	private final int TAG3 = 30;
	/**
	 * Comma-joined readings of the row being saved, in child-view order; rebuilt on every save and
	 * cleared after a reply or a cancelled dialog.
	 */
	private String orgData = "";
	/**
	 * Records parsed from the TAG response. Pull refresh clears it, and a successful save clears
	 * it too.
	 */
	private ArrayList<FootMarkInfo> footMarkInfos;
	/**
	 * Two kinds of list. The new* lists, devXSList and insertDataTimeList hold one value per
	 * unique device, all at the same index. The others are scratch lists that requestSuccess fills
	 * for one device at a time and then replaces.
	 */
	private ArrayList<String> devName, devXS, devXSList, params, id,
			newList, newdevId, devId, meterId, newmeterId, eneType, neweneType,
			insertDataTime, insertDataTimeList, Type;
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	/**
	 * Per device, the parameter names and the parameter ids of that device's records, at the same
	 * inner index.
	 */
	private ArrayList<ArrayList<String>> dev_params, paramsId;
	private SimpleDateFormat sDateFormat, sdFormat;
	/**
	 * Comma-joined parameter ids sent as devParamIds, built in the same pass as orgData.
	 */
	private String parmId = "";
	private boolean CODE = true;
	/**
	 * Values captured by the last save so ShowDialog can resubmit the same row with a range added.
	 */
	private String dev_time, dev_id, meter_id, dev_XS, dev_range;
	private String positionId;
	/**
	 * The same list object as insertDataTimeList, through the adapter constructor. An entry equal
	 * to today's yyyyMMdd makes that row show tv_is.
	 */
	private List<String> time_all;
	private String msg;
	/**
	 * True while a dictation started from a row is running. printResult shows its error toast only
	 * while this is set.
	 */
	private boolean isDialog;
	int code = 1;
	/**
	 * Positions of device rows whose parameter list is expanded; DevParms_TwoAdapter.getCount
	 * reads it.
	 */
	private Set<Integer> expandedRows = new HashSet<Integer>();
	/**
	 * Position of the row saved last; a successful TAG3 reply updates time_all at this index.
	 */
	private int p;
	/**
	 * Reading check used on save: digits, optionally followed by a dot and more digits. For
	 * example "12", "12." and "12.5" match, while ".5", "-1" and "" do not.
	 */
	Pattern pattern;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	// 引擎类型
	private String mEngineType = "cloud";
	private SharedPreferences mSharedPreferences;
	/**
	 * EditText that receives the next dictation result; set by btnListener1 before listening
	 * starts.
	 */
	private EditText et_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The speech utility is created before the recognizer and its dialog, and initview runs
		// before resizeViews because resizeViews reads the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footmark);
		// 初始化识别对象
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		mEngineType = "cloud";
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 初始化听写Dialog
		mIatDialog = new RecognizerDialog(this, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Context.MODE_PRIVATE);
		initview();
		imageLoader = ImageLoader.getInstance();
		resizeViews();
		RequestUri();
		pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
	}

	/**
	 * Binds the title and list views, sets date_dev to the current time, which each row shows as
	 * its default reading time, and allocates every list that requestSuccess appends to.
	 */
	private void initview() {
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		pull_listview = (PullableListView) findViewById(R.id.pull_list);
		pull_listview.setPullLoadEnable(false);

		rel_title = (LinearLayout) this.findViewById(R.id.rel_title);
		title = (TextView) findViewById(R.id.title);
		back_img = (ImageView) this.findViewById(R.id.back_img);
		title.setText("抄表足迹");
		// A tap on the title bar reaches onClick, which finishes the activity.
		rel_title.setOnClickListener(this);
		sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date_dev = sdFormat.format(new Date());
		footMarkInfos = new ArrayList<FootMarkInfo>();
		devName = new ArrayList<String>();
		params = new ArrayList<String>();
		newList = new ArrayList<String>();
		insertDataTime = new ArrayList<String>();
		insertDataTimeList = new ArrayList<String>();
		eneType = new ArrayList<String>();
		Type = new ArrayList<String>();
		devId = new ArrayList<String>();
		meterId = new ArrayList<String>();
		newmeterId = new ArrayList<String>();
		newdevId = new ArrayList<String>();
		neweneType = new ArrayList<String>();
		id = new ArrayList<String>();
		dev_params = new ArrayList<ArrayList<String>>();
		paramsId = new ArrayList<ArrayList<String>>();
		devXS = new ArrayList<String>();
		devXSList = new ArrayList<String>();

	}

	/**
	 * Sizes views as fixed fractions of the stored screen size; for example, with a 640 px wide
	 * screen the back image gets 0.109375 × 640 = 70 px.
	 */
	private void resizeViews() {
		int screenWidth = MyApplication.screenWidth;
		int screenHeight = MyApplication.screenHeight;
		int linearlayout_height = (int) (0.07922535211267606 * screenHeight);
		int img_back_width = (int) (0.109375 * screenWidth);
		int img_back_height = (int) (0.061619718309859156 * screenHeight);
		int title_padding_left = (int) (0.034375 * screenWidth);
		rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);
		back_img.getLayoutParams().width = img_back_width;
		back_img.getLayoutParams().height = img_back_height;
		title.getLayoutParams().height = linearlayout_height;
		Drawable d = getResources().getDrawable(R.drawable.white_search_icon);
		int right_marginRight = (int) (0.0421875 * screenWidth);
		int t = (int) (0.023767605633802816 * screenHeight);
		// Bounds are set on a drawable fetched locally.
		d.setBounds(0, 0, right_marginRight, t);
	}

	/**
	 * Requests the reading history. timesTamp is the current time as yyyyMMddHHmmss, and signature
	 * is the AES encryption of "timesTamp-userCode". If encryption throws, the request is still
	 * sent, without a signature. The reply comes back to requestSuccess under TAG.
	 */
	public void RequestUri() {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		String orgRelationId = PreferenceUtils.getString(getBaseContext(),
				"orgRelationId");
		map.put("orgRelationId", orgRelationId);
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG,
				"http://203.0.113.10:8080/dmf/meterManageAction/queryHisMeterRead.do",
				map, this);
	}

	/**
	 * Submits one row's readings. time comes from the row's time field in "yyyy-MM-dd HH:mm" form.
	 * range is empty on a first save, or holds what the user typed in ShowDialog when
	 * resubmitting.
	 */
	public void RequestUri3(String time, String devId, String meterId,
			String devXS, String range) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		// parmId and orgData must already be built by btnListener; the two lists line up by
		// position.
		String devParamIds = parmId;
		map.put("devParamIds", devParamIds);

		map.put("origDatas", orgData);
		map.put("devXS", devXS);
		String orgRelationId = PreferenceUtils.getString(getBaseContext(),
				"orgRelationId");
		map.put("orgRelationId", orgRelationId);
		map.put("entId", PreferenceUtils.getString(getBaseContext(), "entId"));
		// The first 10 characters give the day. This runs outside the try, so a shorter time
		// string throws here.
		map.put("dataDate", time.substring(0, 10));
		map.put("devId", devId);
		map.put("meterId", meterId);
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		map.put("range", range);
		try {
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
			// The first 16 characters add hours and minutes. They are URL-encoded because the
			// value holds a space and a colon; an exception here is caught and only drops
			// receiveTime.
			map.put("receiveTime",
					URLEncoder.encode(time.substring(0, 16), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG3,
				"http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do",
				map, this);
	}

	/**
	 * Dispatches on the request tag: TAG carries the history list, TAG3 the result of a save.
	 */
	@Override
	public void requestSuccess(Object tag, String json) {
		Object status;
		if (tag.equals(TAG)) {
			status = JsonUtils.getJsonValue(json, "status");
			// status is whatever JsonUtils returns; it counts as success only when it equals
			// Boolean true.
			if (status.equals(true)) {
				// Parsing below only appends, so a refresh must first empty every list; otherwise
				// each device row would appear again.
				if (isPullRefresh) {
					ptrl.refreshFinish(0);
					footMarkInfos.clear();
					devName.clear();
					devXS.clear();
					devXSList.clear();
					newList.clear();
					insertDataTimeList.clear();
					insertDataTime.clear();
					dev_params.clear();
					params.clear();
					eneType.clear();
					Type.clear();
					neweneType.clear();
					newdevId.clear();
					devId.clear();
					meterId.clear();
					newmeterId.clear();
					id.clear();
					paramsId.clear();
					orgData = "";
					CODE = true;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("info");

					// Appends the response's info array as FootMarkInfo objects.
					footMarkInfos.addAll(JsonUtils.getArray(
							jsonArray.toString(), FootMarkInfo.class));
					for (int i = 0; i < footMarkInfos.size(); i++) {
						devId.add(footMarkInfos.get(i).getDevId());
					}
					// Keeps the first occurrence of each device id in order; for example, records
					// for devices A, B, A give newdevId [A, B].
					Set<String> set = new HashSet<String>();
					for (Iterator<String> iter = devId.iterator(); iter
							.hasNext();) {
						String element = (String) iter.next();
						if (set.add(element))
							newdevId.add(element);
					}
					// For each unique device, gathers the fields of its records into the scratch
					// lists. It then takes the first record's meter id, name, devXS, time and
					// energy type as the device's values. Example: records (A,p1), (B,p2), (A,p3)
					// give dev_params [[p1,p3],[p2]].
					for (int j = 0; j < newdevId.size(); j++) {
						for (int k = 0; k < footMarkInfos.size(); k++) {
							if (footMarkInfos.get(k).getDevId()
									.equals(newdevId.get(j))) {
								params.add(footMarkInfos.get(k).getParamNm());
								id.add(footMarkInfos.get(k).getParamId());
								eneType.add(footMarkInfos.get(k).getEneType());
								devName.add(footMarkInfos.get(k).getDevName());
								devXS.add(footMarkInfos.get(k).getDevXS());
								insertDataTime.add(footMarkInfos.get(k)
										.getInsertDataTime());

								meterId.add(footMarkInfos.get(k).getMeterId());
							}
						}
						// get(0) cannot fail: each id in newdevId came from a record, so the inner
						// loop found at least one match.
						newmeterId.add(meterId.get(0));
						newList.add(devName.get(0));
						devXSList.add(devXS.get(0));
						insertDataTimeList.add(insertDataTime.get(0));
						neweneType.add(eneType.get(0));
						dev_params.add(params);
						paramsId.add(id);
						// The scratch lists are replaced, not cleared, because dev_params and
						// paramsId still hold the filled ones.
						id = new ArrayList<String>();
						params = new ArrayList<String>();
						eneType = new ArrayList<String>();
						devName = new ArrayList<String>();
						devXS = new ArrayList<String>();
						meterId = new ArrayList<String>();
						insertDataTime = new ArrayList<String>();

					}
					// Every list passed here is indexed by device position, and insertDataTimeList
					// becomes time_all in the constructor.
					footMarkAdapter = new FootMarkAdapter(footMarkInfos,
							insertDataTimeList, newList, dev_params, paramsId,
							newmeterId, newdevId, neweneType, devXSList,
							getBaseContext());
					pull_listview.setAdapter(footMarkAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A failed status still ends a running refresh, with result 1 instead of 0, before
				// the server message is shown.
				if (isPullRefresh) {
					ptrl.refreshFinish(1);
				}
				Toast.makeText(getBaseContext(),
						JsonUtils.getJsonValue(json, "msg").toString(),
						Toast.LENGTH_SHORT).show();
			}

		} else if (tag.equals(TAG3)) {
			// A reply without a flag field only shows its message; the joined readings are
			// dropped.
			if (!json.contains("flag")) {
				T.showShort(this,
						JsonUtils.getJsonValue(json, "msg").toString());
				orgData = "";
				parmId = "";
			} else if (JsonUtils.getJsonValue(json, "flag").equals("0")) {
				status = JsonUtils.getJsonValue(json, "status");
				if (status.equals(true)) {
					Toast.makeText(getBaseContext(),
							JsonUtils.getJsonValue(json, "msg").toString(),
							Toast.LENGTH_SHORT).show();
					footMarkInfos.clear();
					orgData = "";
					parmId = "";
					sDateFormat = new SimpleDateFormat("yyyyMMdd");
					date = sDateFormat.format(new Date());
					time_all.set(p, date);
					footMarkAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getBaseContext(),
							JsonUtils.getJsonValue(json, "msg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Other flags choose the message shown if the dialog is cancelled; only flag 3
				// also shows it at once. Any other flag value keeps the previous msg. orgData and
				// parmId are left as they were so ShowDialog can resubmit them.
				if (JsonUtils.getJsonValue(json, "flag").equals("1")) {
					msg = "当前输入数据小于上一次抄表数据!";
				} else if (JsonUtils.getJsonValue(json, "flag").equals("2")) {
					msg = "当前输入数据大于下一次的抄表数据!";
				} else if (JsonUtils.getJsonValue(json, "flag").equals("3")) {
					msg = "最大量程小于上一次抄表的数据!";
					T.showShort(this, msg);
				}
				ShowDialog();
			}
		}

	}

	/**
	 * Two-step dialog. rel_top asks whether to continue, and its confirm switches to rel_bottom,
	 * where et_middle takes a range. tv_confirm1 resends the last save with that range. Either
	 * cancel shows msg and drops orgData.
	 */
	private void ShowDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.devdialog_layout, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int x = dm.widthPixels;
		int y = dm.heightPixels;
		// The division runs first in integer math: for x = 720, 720 / 64 = 11 and × 50 gives 550;
		// for y = 1280, 1280 / 50 = 25 and × 11 gives 275.
		int width = x / 64 * 50;
		int height = y / 50 * 11;
		params.width = width;
		params.height = height;
		dialog.getWindow().setAttributes(params);
		cancel = (TextView) view.findViewById(R.id.tv_cancel);
		confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_top = (TextView) view.findViewById(R.id.tv_top);
		tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		tv_cancel1 = (TextView) view.findViewById(R.id.tv_cancel1);
		tv_confirm1 = (TextView) view.findViewById(R.id.tv_confirm1);
		tv_top1 = (TextView) view.findViewById(R.id.tv_top1);
		et_middle = (EditText) view.findViewById(R.id.et_middle);
		rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
		rel_bottom = (RelativeLayout) view.findViewById(R.id.rel_bottom);
		LinearLayout lin_1 = (LinearLayout) view.findViewById(R.id.lin_1);
		LinearLayout lin_bottom = (LinearLayout) view
				.findViewById(R.id.lin_bottom);
		LinearLayout lin_bottom1 = (LinearLayout) view
				.findViewById(R.id.lin_bottom1);
		int tv_paddind = (int) (0.017605633802816902 * y);
		tv_top.setPadding(0, tv_paddind, 0, tv_paddind);
		tv_top1.setPadding(0, tv_paddind, 0, tv_paddind);
		et_middle.getLayoutParams().height = (int) (0.061619718309859156 * y);
		lin_1.setPadding(0, 0, 0, tv_paddind);
		lin_bottom.getLayoutParams().height = (int) (0.07042253521126761 * y);
		lin_bottom1.getLayoutParams().height = (int) (0.07042253521126761 * y);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T.showShort(FootmarkActivity.this, msg);
				dialog.dismiss();
				orgData = "";
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_bottom.setVisibility(View.VISIBLE);
				rel_top.setVisibility(View.GONE);
			}
		});
		tv_cancel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				T.showShort(FootmarkActivity.this, msg);
				dialog.dismiss();
				orgData = "";
			}
		});
		tv_confirm1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the device and time fields captured by the last save, with the typed text
				// as range.
				RequestUri3(dev_time, dev_id, meter_id, dev_XS,
						et_middle.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only a failed history request ends the pull refresh. The toast tells a server failure apart
	 * from a lack of network.
	 */
	@Override
	public void requestError(Object tag, VolleyError e) {
		if (tag.equals(TAG) && isPullRefresh) {
			ptrl.refreshFinish(1);
		}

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
		default:
			break;
		}

	}

	/**
	 * Sets the flag that makes the next TAG reply clear old data, and resets the default time
	 * shown in rows whose holder changes position.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isPullRefresh = true;
		sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date_dev = sdFormat.format(new Date());
		RequestUri();
	}

	/**
	 * Pull-up loading is turned off in initview, so nothing is loaded here.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	/**
	 * One list row per unique device. Every list it holds is indexed by the same device position
	 * that requestSuccess built.
	 */
	class FootMarkAdapter extends BaseAdapter {
		private List<String> devName, time, newdevId, neweneType, newmeterId,
				devXSList;
		private Context mContext;
		private ArrayList<ArrayList<String>> dev_params, dev_paramId;
		private List<FootMarkInfo> footMarkInfos;
		private DevParms_TwoAdapter devParms_TwoAdapter;

		public FootMarkAdapter(List<FootMarkInfo> footMarkInfos,
				List<String> time, List<String> userList,
				ArrayList<ArrayList<String>> dev_params,
				ArrayList<ArrayList<String>> dev_paramId,
				List<String> newmeterId, List<String> newdevId,
				List<String> neweneType, List<String> devXSList,
				Context mContext) {
			this.devName = userList;
			this.mContext = mContext;
			this.dev_params = dev_params;
			this.dev_paramId = dev_paramId;
			this.newdevId = newdevId;
			this.neweneType = neweneType;
			this.newmeterId = newmeterId;
			this.time = time;
			this.footMarkInfos = footMarkInfos;
			this.devXSList = devXSList;
			time_all = time;
		}

		@Override
		public int getCount() {
			return devName.size();
		}

		@Override
		public Object getItem(int position) {
			return devName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and sizes a row once per recycled view, then binds the device name, the today
		 * marker, the energy icon, a fresh parameter adapter and the click listeners for this
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.devinfo_item, parent, false);
				holder.tv_is = (TextView) convertView.findViewById(R.id.tv_is);
				holder.tv_parent = (TextView) convertView
						.findViewById(R.id.tv_parent);
				holder.tv_save = (TextView) convertView
						.findViewById(R.id.tv_save);
				holder.img_more = (ImageView) convertView
						.findViewById(R.id.img_more);
				holder.img_first = (ImageView) convertView
						.findViewById(R.id.img_first);
				holder.img_history = (ImageView) convertView
						.findViewById(R.id.img_history);
				holder.tv_devTime = (TextView) convertView
						.findViewById(R.id.tv_devTime);
				holder.linearlayout_time = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_time);
				holder.linearlayout_list = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_list);
				holder.lin_first_list = (LinearLayout) convertView
						.findViewById(R.id.lin_first_list);
				holder.lin_child = (LinearLayout) convertView
						.findViewById(R.id.lin_child);
				holder.lin_save_btn = (LinearLayout) convertView
						.findViewById(R.id.lin_save_btn);
				holder.lin_more_btn = (LinearLayout) convertView
						.findViewById(R.id.lin_more_btn);
				holder.lin_history = (LinearLayout) convertView
						.findViewById(R.id.lin_history);

				// 调整控件大小
				int lin_paddind_top = (int) (0.014084507042253521 * height);
				int more_paddind = (int) (0.017605633802816902 * height);
				int btn_paddind_top = (int) (0.030809859154929578 * height);
				int lin_paddind_left = (int) (0.025 * width);
				int lin_paddind_left_first = (int) (0.03125 * width);
				int lin_height = (int) (0.06690140845070422 * height);
				int btn_height = (int) (0.04401408450704225 * height);
				int btn_width = (int) (0.234375 * width);
				int img_height = (int) (0.013204225352112676 * height);
				int img_width = (int) (0.0296875 * width);
				holder.linearlayout_list.setPadding(lin_paddind_left,
						lin_paddind_top, lin_paddind_left, 0);
				holder.lin_first_list.setPadding(lin_paddind_left_first, 0,
						lin_paddind_left_first, 0);
				holder.lin_first_list.getLayoutParams().height = lin_height;
				holder.tv_parent.setPadding(lin_paddind_left, 0, 0, 0);
				holder.img_first.getLayoutParams().height = (int) (0.028169014084507043 * height);
				holder.img_first.getLayoutParams().width = (int) (0.05 * width);
				holder.img_history.getLayoutParams().height = (int) (0.022007042253521125 * height);
				holder.img_history.getLayoutParams().width = (int) (0.05625 * width);
				holder.lin_child.setPadding(lin_paddind_left, lin_paddind_top,
						lin_paddind_left, 0);
				holder.lin_history
						.setPadding((int) (0.15625 * width), 0, 0, 0);
				holder.linearlayout_time.getLayoutParams().height = lin_height;
				holder.linearlayout_time.setPadding(lin_paddind_left_first, 0,
						lin_paddind_left_first, 0);
				holder.lin_save_btn.setPadding(0, btn_paddind_top, 0,
						more_paddind);
				holder.tv_save.getLayoutParams().height = btn_height;
				holder.tv_save.getLayoutParams().width = btn_width;
				holder.img_more.getLayoutParams().height = img_height;
				holder.img_more.getLayoutParams().width = img_width;
				holder.lin_more_btn.setPadding(more_paddind, 0, more_paddind,
						more_paddind);
				holder.my_listview = (MyListview) convertView
						.findViewById(R.id.my_listview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row taken over from another device shows the default time, not that device's.
			if (holder.position != position) {
				holder.tv_devTime.setText(date_dev);
				holder.position = position;
			}
			// The expand button is hidden when the device has only one parameter, since the
			// collapsed list already shows it.
			if (dev_params.get(position).size() == 1) {
				holder.lin_more_btn.setVisibility(View.GONE);
			} else {
				holder.lin_more_btn.setVisibility(View.VISIBLE);
			}
			holder.tv_parent.setText(newList.get(position));
			sDateFormat = new SimpleDateFormat("yyyyMMdd");
			date = sDateFormat.format(new Date());
			// The marker shows only when this device's stored time equals today in yyyyMMdd form,
			// which is what a successful save writes.
			if (time_all.get(position).equals(date)) {
				holder.tv_is.setVisibility(View.VISIBLE);
			} else {
				holder.tv_is.setVisibility(View.GONE);
			}
			// getPicName maps the energy type to an asset image name and returns "" when nothing
			// matches.
			imageLoader.displayImage(
					"assets://" + getPicName(neweneType.get(position)),
					holder.img_first);

			// A new child adapter on every bind; it reads expandedRows for its count, so it
			// follows the row's expanded state.
			devParms_TwoAdapter = new DevParms_TwoAdapter(
					dev_params.get(position), position, mContext);
			holder.my_listview.setAdapter(devParms_TwoAdapter);
			holder.tv_save.setOnClickListener(new btnListener(
					holder.my_listview, holder.tv_devTime, holder.et_userName,
					1, position));
			// The time field inside the tapped layout is handed to the date picker dialog.
			holder.linearlayout_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv_devTime = (TextView) v
							.findViewById(R.id.tv_devTime);
					showDatePicker(tv_devTime);
				}
			});
			// Opens the device history screen with this row's device, energy type and meter ids.
			holder.lin_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),
							DevHistoryActivity.class);
					intent.putExtra("devId", newdevId.get(position));
					intent.putExtra("eneType", neweneType.get(position));
					intent.putExtra("meterId", newmeterId.get(position));

					startActivity(intent);
				}
			});

			// Tag 1 submits this row; this listener replaces the one set above.
			holder.tv_save.setOnClickListener(new btnListener(
					holder.my_listview, holder.tv_devTime, holder.et_userName,
					1, position));
			// Tag 0 toggles whether this row lists all of its parameters.
			holder.lin_more_btn.setOnClickListener(new btnListener(
					holder.my_listview, holder.tv_devTime, holder.et_userName,
					0, position));

			return convertView;
		}

		/**
		 * Handles both row buttons, chosen by tag: 0 toggles expansion, 1 validates and submits
		 * the readings.
		 */
		class btnListener implements View.OnClickListener {

			int tag;
			int position;
			private MyListview listview;
			private TextView tv_devTime;
			private EditText et_userName;

			public btnListener(MyListview listview, TextView tv_devTime,
					EditText et_userName, int tag, int position) {
				this.listview = listview;
				this.tv_devTime = tv_devTime;
				this.tag = tag;
				this.position = position;
				this.et_userName = et_userName;
			}

			@Override
			public void onClick(View v) {
				if (tag == 0) {
					// add returns false when the position is already present, so a second tap
					// removes it and collapses the row.
					if (!expandedRows.add(position)) {
						expandedRows.remove(position);
					}
					((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
				} else if (tag == 1) {
					// 每次保存重新拼接读数和参数id
					orgData = "";
					parmId = "";

					// Reads the EditTexts of the parameter views currently laid out in the child
					// list, in display order.
					for (int i = 0; i < listview.getChildCount(); i++) {
						LinearLayout linearLayout = (LinearLayout) listview
								.getChildAt(i);
						EditText et_userName = (EditText) linearLayout
								.findViewById(R.id.et_userName);

						// Rejects text that fails the pattern, or that starts with "0" but not
						// "0.". For example "012" and "" are rejected, while "0.5" passes. The
						// first bad entry stops the save before anything is sent.
						if (!pattern.matcher(
								et_userName.getText().toString()).matches()
								|| (et_userName.getText().toString()
										.startsWith("0") && !et_userName
										.getText().toString()
										.startsWith("0."))) {
							T.show(FootmarkActivity.this, "数据输入有误,请重新输入", 1);
							return;
						}

						// One child gives the bare value; several give "a,b," and the trailing
						// comma is cut below. For example "12" and "7.5" become "12,7.5".
						if (listview.getChildCount() == 1) {
							orgData = et_userName.getText().toString();

						} else {
							orgData += (et_userName.getText() + ",");

						}

					}
					// Joins the row's parameter ids with commas; for example [a, b, c] gives
					// "a,b,c". Every entry has at least one id, because each device came from at
					// least one record.
					if (dev_paramId.get(position).size() != 1) {
						for (int j = 0; j < dev_paramId.get(position).size() - 1; j++) {
							parmId += (dev_paramId.get(position).get(j) + ",");
						}
						parmId += dev_paramId.get(position).get(
								dev_paramId.get(position).size() - 1);
					} else {
						parmId = dev_paramId.get(position).get(0);
					}
					if (listview.getChildCount() != 1) {
						orgData = orgData.substring(0, orgData.length() - 1);
					}
					// Saved in fields so a later ShowDialog resubmission and the success handler
					// can reach this row.
					dev_time = tv_devTime.getText().toString();
					dev_id = newdevId.get(position);
					meter_id = newmeterId.get(position);
					dev_XS = devXSList.get(position);
					p = position;
					positionId = newdevId.get(position);
					RequestUri3(dev_time, dev_id, meter_id, dev_XS, "");
				}
			}
		}

		/**
		 * position starts at -1 so the first bind always counts as a change of position.
		 */
		class ViewHolder {
			int position = -1;
			MyListview my_listview;
			TextView tv_is, tv_parent, tv_devTime, tv_save;
			EditText et_userName;
			ImageView img_first, img_more, img_history;
			LinearLayout linearlayout_time, linearlayout_list,
					lin_first_list, lin_child, lin_save_btn, lin_more_btn,
					lin_history;

		}
	}

	/**
	 * Lists the parameters of one device row: only the first while collapsed, all of them while
	 * the row's position is in expandedRows.
	 */
	class DevParms_TwoAdapter extends BaseAdapter {
		private List<String> params;
		private Context mContext;
		private int key, position1;

		public DevParms_TwoAdapter(List<String> ports, int position,
				Context mContext) {
			this.params = ports;
			this.mContext = mContext;
			this.position1 = position;
			key = position + 1;
		}

		@Override
		public int getCount() {

			return expandedRows.contains(position1) ? params.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return params.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.devparmsinfo_item, parent, false);
				holder.tv_parmsUnit = (TextView) convertView
						.findViewById(R.id.tv_parmsUnit);
				holder.et_userName = (EditText) convertView
						.findViewById(R.id.et_userName);
				holder.lin_list = (LinearLayout) convertView
						.findViewById(R.id.lin_list);
				holder.lin_item = (LinearLayout) convertView
						.findViewById(R.id.lin_item);
				holder.iat_recognize = (ImageView) convertView
						.findViewById(R.id.iat_recognize);

				// 调整控件大小
				int width = MyApplication.screenWidth;
				int height = MyApplication.screenHeight;
				int lin_height = (int) (0.06690140845070422 * height);
				int lin_paddind_top = (int) (0.014084507042253521 * height);
				int lin_paddind_left_first = (int) (0.03125 * width);
				holder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
				holder.lin_item.getLayoutParams().height = lin_height;
				holder.lin_item.setPadding(lin_paddind_left_first, 0, 0, 0);
				holder.iat_recognize.getLayoutParams().height = (int) (0.04401408450704225 * height);
				holder.iat_recognize.getLayoutParams().width = (int) (0.0859375 * width);
				holder.et_userName.setPadding(0, 0, lin_paddind_left_first, 0);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each parameter view shows its name and an empty-reading hint; its voice button
			// targets this view's own EditText.
			holder.tv_parmsUnit.setText(params.get(position));
			holder.et_userName.setHint("请输入表读数");
			holder.iat_recognize
					.setOnClickListener(new btnListener1(holder.et_userName) {
					});
			return convertView;
		}

		class ViewHolder {
			TextView tv_parmsUnit;
			EditText et_userName;
			ImageView iat_recognize;
			LinearLayout lin_item, lin_list;
		}

		/**
		 * Starts dictation into one EditText. It marks the dictation as running, empties the field
		 * and the earlier partial results, applies setParam, then uses either the recognizer
		 * dialog or headless listening, based on the "iat_show" preference (default true).
		 */
		class btnListener1 implements View.OnClickListener {
			private EditText et_userName;

			public btnListener1(EditText et_usetName) {
				this.et_userName = et_usetName;
			}

			@Override
			public void onClick(View v) {
				isDialog = true;
				et_name = et_userName;
				et_name.setText(null);
				mIatResults.clear();
				// 设置参数
				setParam();
				boolean isShowDialog = PreferenceUtils.getBoolean(
						getBaseContext(), "iat_show", true);
				if (isShowDialog) {
					// 显示听写对话框
					mIatDialog.setListener(mRecognizerDialogListener);
					mIatDialog.show();
					Toast.makeText(getBaseContext(), "请开始说话...",
							Toast.LENGTH_SHORT).show();
				} else {
					// 不显示听写对话框
					int ret = mIat.startListening(mRecognizerListener);
					// startListening returns 0 when listening started; any other value is shown as
					// the error code.
					if (ret != 0) {
						Toast.makeText(getBaseContext(), "听写失败,错误码：" + ret,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), "请开始说话...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

	/**
	 * Finds the image name for an energy type in the stored login_info JSON. The eneType value is
	 * parsed into EnergyType objects only when that key is present. The last matching entry wins,
	 * and "" is returned when there is no match or parsing fails.
	 */
	public String getPicName(String type) {

		String login_info = PreferenceUtils.getString(getBaseContext(),
				"login_info");
		Map<?, ?> infoMap = JsonUtils.jsonToMap(login_info);
		String id = FormatJSON.format(login_info, "eneType");
		List<EnergyType> energyTypes = new ArrayList<EnergyType>();
		for (Object key : infoMap.keySet()) {
			if (key.equals("eneType")) {
				try {
					Gson gson = new Gson();
					energyTypes = gson.fromJson(
							id,
							new TypeToken<List<EnergyType>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String name = "";
		for (EnergyType energyType : energyTypes) {
			if (energyType.getEneType().equals(type)) {
				name = energyType.getImageName();
			}
		}
		return name;

	}

	/**
	 * Clears the recognizer's parameters, then sets the engine, JSON results, language, endpoint
	 * timeouts, punctuation and audio file.
	 */
	public void setParam() {
		mIat.setParameter("params", null);
		// 设置引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// Each preference is written just before it is read back, so the values used are always
		// mandarin, 3000, 2000 and "0"; with "mandarin" the zh_cn branch is taken.
		PreferenceUtils.setString(getBaseContext(),
				"iat_language_preference", "mandarin");
		String lag = PreferenceUtils.getString(getBaseContext(),
				"iat_language_preference");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点
		PreferenceUtils.setString(getBaseContext(), "iat_vadbos_preference",
				"3000");
		mIat.setParameter("vad_bos",
				PreferenceUtils.getString(getBaseContext(),
						"iat_vadbos_preference"));
		// 设置语音后端点
		PreferenceUtils.setString(getBaseContext(), "iat_vadeos_preference",
				"2000");
		mIat.setParameter("vad_eos",
				PreferenceUtils.getString(getBaseContext(),
						"iat_vadeos_preference"));
		// 设置标点符号
		PreferenceUtils.setString(getBaseContext(), "iat_punc_preference", "0");
		mIat.setParameter("asr_ptt",
				PreferenceUtils.getString(getBaseContext(),
						"iat_punc_preference"));
		// 设置音频保存路径和保存格式
		mIat.setParameter("audio_format", "wav");
		// Recorded audio is saved as a wav file on external storage.
		mIat.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				Toast.makeText(getBaseContext(), "初始化失败，错误码：" + code,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Tells the user that recording permission is missing; the button's own listener does nothing.
	 */
	private void showPermissionDialog() {
		IOSAlertDialog dialog = new IOSAlertDialog(this);
		dialog.builder()
				.setTitle("提示")
				.setMessage("当前应用缺少录音权限。\n请到\"设置\"页面打开所需权限。")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：检测到开始说话
			Toast.makeText(getBaseContext(), "开始说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(getBaseContext(), error.getPlainDescription(true),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到说话结束
			Toast.makeText(getBaseContext(), "结束说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Toast.makeText(getBaseContext(), "当前正在说话，音量大小：" + volume,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			if (error.getErrorCode() == 20006) {
				mIatDialog.cancel();
				showPermissionDialog();
			}
		}

	};

	/**
	 * Rebuilds the full text from every partial result so far and converts Chinese digits to
	 * Arabic. The text goes into et_name only on the last result, and only if it is a nonzero
	 * positive number not starting with "0" unless "0.". For example "35" and "0.5" are written,
	 * while "05" is rejected.
	 */
	private void printResult(RecognizerResult results, boolean isLast) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// sn stays null if the result is not valid JSON; LinkedHashMap accepts a null key.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		String resultData = StringUtils.chineseDigitsToArabic(resultBuffer.toString());
		if (isContainChinese(resultData)) {
			if (isLast) {
				// The second substring cannot go out of range: a matching string starting with "0"
				// needs a nonzero digit after it, so it has at least two characters.
				if (resultData.substring(0, 1).equals("0")) {
					if (!resultData.substring(0, 2).equals("0.")) {
						Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！",
								Toast.LENGTH_SHORT).show();
					} else {
						et_name.setText(resultData);
						et_name.setSelection((et_name.getText()).length());// 光标显示在文本末尾
					}

				} else {
					et_name.setText(resultData);
					et_name.setSelection((et_name.getText()).length());// 光标显示在文本末尾
				}
			}
		} else {
			// A partial result that is not a valid number also lands here, so the dialog closes
			// and the field is cleared at the first such result.
			if (isDialog) {
				Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！",
						Toast.LENGTH_SHORT).show();
				mIatDialog.dismiss();
				et_name.setText("");
				isDialog = false;
			}
		}
	}

	/**
	 * 检测字符串是否为非零的正数
	 * 
	 * @param str
	 *            校验字符串
	 * @return 是否为非零的正数
	 */
	public static boolean isContainChinese(String str) {
		// Three forms, each with a nonzero digit: digits with a fraction, optional digits with a
		// fraction, or a whole number. For example "0.05", ".5" and "120" match, while "0", "0.0"
		// and "1.2.3" do not.
		Pattern p = Pattern.compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|"
				+ "([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
		Matcher m = p.matcher(str);
		// With ^ and $ anchors, find succeeds only when the whole string matches.
		return m.find();
	}

	/**
	 * Opens the picker dialog bound to the given time TextView; the picker's click callback does
	 * nothing itself.
	 */
	private void showDatePicker(final TextView tv) {

		MyDialog dialog = new MyDialog(this, R.style.Dialog, tv, true,
				1,
				new MyDialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						}
					}
				});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
