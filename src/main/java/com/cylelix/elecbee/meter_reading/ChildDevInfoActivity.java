/*
 * Shows the child devices under one parent meter or device, lets the user type or dictate a
 * reading for each device parameter, and submits those readings to a server. onResume,
 * pull-to-refresh and a broadcast all call RequestUri, whose TAG response refills the shared
 * devInfos and devParamInfos lists that DevInfoAdapter draws. Each device row nests a
 * DevParmsAdapter with one input per parameter. Its save button gathers the inputs into orgData
 * and sends them with RequestUri3 under TAG3. A flag in that response either stamps the row as
 * recorded today or opens ShowDialog, which can resend the same reading with a user-entered range.
 * The microphone icon starts a speech session whose results printResult validates as a number and
 * writes into the EditText held in et_name.
 */
package com.cylelix.elecbee.meter_reading;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.cylelix.elecbee.bean.DevInfo;
import com.cylelix.elecbee.bean.DevParamInfo;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.IOSAlertDialog;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.MyDialog.LeaveMyDialogListener;
import com.cylelix.elecbee.ui.myview.MyListview;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout;
import com.cylelix.elecbee.ui.myview.pull.PullToRefreshLayout.OnRefreshListener;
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
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 子设备
*/
public class ChildDevInfoActivity extends CheckRecordPermissionsActivity
		implements RequestListener, OnRefreshListener {
	private static String tag = FootmarkActivity.class.getSimpleName();
	private SpeechRecognizer mIat;// 语音听写对象
	private EditText et_name;
	/**
	 * Position of the row whose save button was pressed last; the TAG3 success branch uses it to
	 * stamp that row's insert time.
	 */
	private int p;
	private String dev_time, dev_id, dev_xs, parmId, positionId;// alertdialog
																// reqeust
																// params
	private TextView tvis;
	private static final int msgKey1 = 1;
	/**
	 * isPullRefresh is set only by onRefresh and nothing here sets it back to false, so after the
	 * first pull every TAG response also calls refreshFinish. isDialog marks a recognition session
	 * that was started in dialog mode from a microphone icon.
	 */
	private boolean isPullRefresh = false,isDialog;

	private LinearLayout rel_title, lin_save_btn, lin_add_dev;
	private ImageView meter_add, dev_child_img;
	private String dev_title, dev_range, date_dev, date, msg;
	private ArrayList<DevParamInfo> devParamInfos;
	private ArrayList<DevInfo> devInfos;
	private ArrayList<String> id;
	private PullableListView pull_listview;
	/**
	 * Request tags that requestSuccess and requestError use to tell responses apart: TAG is the
	 * device query and TAG3 is the reading insert. A TAG2 response only produces a toast when its
	 * status is not true.
	 */
	private final int TAG = 10, TAG2 = 20,TAG3 = 30;
	private ArrayList<ArrayList<String>> dev_params;
	private TextView title, cancel, confirm, tv_top, tv_middle, tv_cancel1, tv_confirm1, tv_top1;
	private PullToRefreshLayout ptrl;
	private SimpleDateFormat sdFormat, sDateFormat;
	private DevInfoAdapter devinfoadapter;
	private ImageView right_img, back_img;

	WheelMain wheelMain;
	/**
	 * Comma-joined readings in the same order as parmsId; ShowDialog's resend reuses it, so it
	 * must keep its value between the save click and the resend.
	 */
	private String orgData = "";
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	private RelativeLayout rel_top, rel_bottom;
	private EditText et_middle;

	Pattern pattern;

	private String[] array;
	/**
	 * Comma-joined parameter names, e.g. params A, B, C give "A,B,C"; passed to the add screen as
	 * the "param" extra.
	 */
	private String parms = "";

	/**
	 * Comma-joined parameter ids in list order, sent as devParamIds alongside orgData.
	 */
	private String parmsId = "";
	private boolean CODE = true, ZERO = true;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The speech utility is created before the recognizer and its dialog, which are both built
		// from it. initview then runs before resizeViews, because resizeViews sizes the views that
		// initview looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_dev);

		// The APPID parameter string is passed as it stands to the speech SDK.
		SpeechUtility.createUtility(this, SpeechConstant.APPID+"=YOUR_APP_ID");

		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mEngineType = "cloud";

		// mInitListener only reports a failed initialisation with a toast; it does not retry.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		mIatDialog = new RecognizerDialog(this, mInitListener);

		initview();
		imageLoader = ImageLoader.getInstance();
		resizeViews();

		/* 小数判断 */
		pattern = Pattern.compile("^[0-9]+(.[0-9]*)?$");

	}

	/**
	 * Reads the title extra, finds the views and binds one adapter to the activity's own lists. No
	 * network call happens here; the first data load comes from onResume.
	 */
	private void initview() {

		Intent mintent = getIntent();
		dev_title = mintent.getStringExtra("title");
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		pull_listview = (PullableListView) findViewById(R.id.pull_list);
		pull_listview.setPullLoadEnable(false);
		rel_title = (LinearLayout) findViewById(R.id.rel_title);
		title = (TextView) findViewById(R.id.title);
		right_img = (ImageView) findViewById(R.id.right_img);
		back_img = (ImageView) findViewById(R.id.back_img);
		meter_add = (ImageView) findViewById(R.id.meter_add);
		dev_child_img = (ImageView) findViewById(R.id.dev_child_img);
		lin_add_dev = (LinearLayout) findViewById(R.id.lin_add_dev);
		lin_save_btn = (LinearLayout) findViewById(R.id.lin_save_btn);
		title.setText(dev_title);
		rel_title.setOnClickListener(this);
		sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Default time shown in freshly inflated rows, in the form yyyy-MM-dd HH:mm; RequestUri3
		// later cuts this text into its date and time parts.
		date_dev = sdFormat.format(new Date());
		devInfos = new ArrayList<DevInfo>();
		id = new ArrayList<String>();
		devParamInfos = new ArrayList<DevParamInfo>();
		// The adapter keeps references to these same list objects, so later refreshes must clear
		// and addAll in place rather than assign new lists.
		devinfoadapter = new DevInfoAdapter(devInfos, devParamInfos, this.getBaseContext());
		pull_listview.setAdapter(devinfoadapter);
		right_img.setOnClickListener(this);
		lin_save_btn.setOnClickListener(this);
	}

	/**
	 * Sizes views as fixed fractions of the screen size stored in MyApplication, truncated to int;
	 * for a height of 1000 px, 0.0792… × 1000 gives a title height of 79.
	 */
	private void resizeViews() {
		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;

		int linearlayout_height = (int)(0.07922535211267606 * height);
		
		int btn_paddind_top = (int)(0.017605633802816902 * height);
		
		int img_back_width = (int)(0.025 * width);
		int img_back_height = (int)(0.025528169014084508 * height);
		
		int title_padding_left = (int)(0.034375 * width);
		
		rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);
		back_img.getLayoutParams().width = img_back_width;
		back_img.getLayoutParams().height = img_back_height;
		
		title.getLayoutParams().height = linearlayout_height;

		right_img.getLayoutParams().height = (int)(0.0528169014084507 * height);
		right_img.getLayoutParams().width = (int)(0.09375 * width);

		dev_child_img.getLayoutParams().height = (int)(0.176056338028169 * height);
		dev_child_img.getLayoutParams().width = (int)(0.3125 * width);

		meter_add.getLayoutParams().height = (int)(0.02464788732394366 * height);
		meter_add.getLayoutParams().width = (int)(0.04375 * width);
		
		// The same top and bottom padding keeps the save button's text vertically centred.
		lin_save_btn.setPadding(0, btn_paddind_top, 0, btn_paddind_top);
		
		Drawable drawable = getResources().getDrawable(R.drawable.white_search_icon);
		drawable.setBounds(0, 0, (int)(0.0421875 * width), (int)(0.023767605633802816 * height));
		
	}

	// 请求数据
	private void RequestUri(String meterId, String id) {
		// Clears the add_success flag before querying; the TAG success handler clears it again
		// through mHandler.
		PreferenceUtils.setBoolean(this, "add_success", false);
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// One timestamp feeds both timesTamp and the signature input, so the two values always
		// match within a request.
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgRelationId", PreferenceUtils.getString(this.getBaseContext(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(this.getBaseContext(), "entId"));
		map.put("meterId", meterId);
		map.put("devName", "");
		map.put("parentId", id);
		map.put("devId", "");
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			// Signature is the AES encryption of "timestamp-userCode". If encryption throws, the
			// request is still sent without it.
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Asynchronous: the result arrives in requestSuccess or requestError under TAG.
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do", map, this);
	}

	// 请求
	public void RequestUri3(String time, String devId, String devXS, String range) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<String, Object>();
		// parmsId and orgData are fields filled by btnListener before this call, not parameters.
		map.put("devParamIds", parmsId);
		map.put("origDatas", orgData);
		map.put("devXS", devXS);
		map.put("orgRelationId", PreferenceUtils.getString(this.getBaseContext(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(this.getBaseContext(), "entId"));
		// The first 10 characters are the yyyy-MM-dd day, sent as dataDate.
		map.put("dataDate", time.substring(0, 10));
		map.put("devId", devId);
		map.put("meterId", getIntent().getStringExtra("meterId"));
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("range", range);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			map.put("signature", AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
			// Full yyyy-MM-dd HH:mm value, URL-encoded as UTF-8, so the space becomes "+" and the
			// colon "%3A". It shares the try block with the signature, so an encryption failure
			// also leaves out receiveTime.
			map.put("receiveTime", URLEncoder.encode(time.substring(0, 16), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG3, "http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do", map, this);
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// The tag is compared with equals against the int fields, which are autoboxed, so the
		// match depends on IRequest returning the same boxed tag value it was given.
		if (tag.equals(TAG)) {
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				// msgKey1 makes mHandler clear the add_success preference on the main thread.
				mHandler.sendEmptyMessage(1);
				if (isPullRefresh) {
					// 刷新成功
					ptrl.refreshFinish(0);
				}
				// Clears in place so the adapter, which shares these lists, sees the new data
				// after notifyDataSetChanged.
				devInfos.clear();
				devParamInfos.clear();
				id.clear();
				try {
					// Reset before rebuilding so names and ids from an earlier load do not carry
					// over; with zero parameters both stay "".
					this.parms = "";
					this.parmsId = "";
					JSONArray jsonArray = new JSONObject(json).getJSONObject("info").getJSONArray("devInfo");

					JSONArray jsonArrayparms = new JSONObject(json).getJSONObject("info")
							.getJSONArray("devParamInfo");
					devInfos.addAll(JsonUtils.getArray(jsonArray.toString(), DevInfo.class));
					devParamInfos.addAll(JsonUtils.getArray(jsonArrayparms.toString(), DevParamInfo.class));

					// Joins names with commas and no trailing comma: one parameter gives "A",
					// three give "A,B,C".
					if (devParamInfos.size() == 1) {
						this.parms = devParamInfos.get(0).getParamName();
					} else if (devParamInfos.size() > 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							this.parms = this.parms + devParamInfos.get(i).getParamName() + ",";
						}
						this.parms = this.parms + devParamInfos.get(devParamInfos.size() - 1).getParamName();
					}

					// Builds parmsId the same way and in the same order as parms, so the nth id
					// matches the nth name.
					if (devParamInfos.size() > 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							this.parmsId = this.parmsId + devParamInfos.get(i).getParamId() + ",";
						}
						this.parmsId = this.parmsId + devParamInfos.get(devParamInfos.size() - 1).getParamId();
					} else if (devParamInfos.size() == 1) {
						this.parmsId = devParamInfos.get(0).getParamId();
					}

					// With no devices the list is hidden and the add-device placeholder is shown;
					// the add icon is hidden too, since the placeholder holds its own save button.
					if (devInfos.size() == 0) {
						pull_listview.setRefreshEnable(false);
						lin_add_dev.setVisibility(View.VISIBLE);
						right_img.setVisibility(View.INVISIBLE);
						ptrl.setVisibility(View.GONE);
					} else {
						pull_listview.setRefreshEnable(true);
						lin_add_dev.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						right_img.setVisibility(View.VISIBLE);
						devinfoadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (isPullRefresh) {
					// 刷新失败
					ptrl.refreshFinish(1);
				}
				Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (tag.equals(TAG3)) {
			// A response with no flag key at all counts as a rejection: its message is shown and
			// the collected readings are dropped.
			if (!json.contains("flag")) {
				T.showShort(this, JsonUtils.getJsonValue(json, "msg").toString());
				orgData = "";
			} else if (JsonUtils.getJsonValue(json, "flag").equals("0")) {
				if (JsonUtils.getJsonValue(json, "status").equals(true)) {
					Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT)
							.show();
					id.clear();
					array = null;
					orgData = "";
					parmId = "";
					CODE = true;
					sDateFormat = new SimpleDateFormat("yyyyMMdd");
					date = sDateFormat.format(new Date());
					// p was set by the save click that sent this request, so a second save from
					// another row before this reply arrives changes which row gets stamped.
					devInfos.get(p).setInsertDataTime(date);
					devinfoadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Flags 1 to 3 choose the message kept in msg for the dialog's cancel buttons;
				// only flag 3 also shows it at once. With any other flag, msg keeps its previous
				// value.
				if (JsonUtils.getJsonValue(json, "flag").equals("1")) {
					msg = "当前输入数据小于上一次抄表数据!";
				} else if (JsonUtils.getJsonValue(json, "flag").equals("2")) {
					msg = "当前输入数据大于下一次的抄表数据!";
				} else if (JsonUtils.getJsonValue(json, "flag").equals("3")) {
					msg = "最大量程小于上一次抄表的数据!";
					T.showShort(this, msg);
				}
				// Opens the range dialog; dev_time, dev_id and dev_xs from the save click are
				// still set for its resend.
				ShowDialog();
			}
		} else if (tag.equals(TAG2)) {
			if (!JsonUtils.getJsonValue(json, "status").equals(true)) {
				Toast.makeText(getBaseContext(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Builds a two-step dialog. rel_top asks the first question, and its confirm swaps in
	 * rel_bottom, whose et_middle takes a range that is resent with the earlier reading. Both
	 * cancel buttons show msg and drop orgData.
	 */
	private void ShowDialog() {
		final Dialog dialog = new Dialog(ChildDevInfoActivity.this, R.style.Dialog);
		View view = LayoutInflater.from(ChildDevInfoActivity.this).inflate(R.layout.devdialog_layout, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Integer division happens first: a 1080 px wide screen gives 1080/64 = 16, then 16 × 50 =
		// 800 px; a height of 1920 gives 1920/50 = 38, then 38 × 11 = 418 px.
		params.width = (width / 64) * 50;
		params.height = (height / 50) * 11;
		dialog.getWindow().setAttributes(params); // 设置生效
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
		LinearLayout lin_bottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
		LinearLayout lin_bottom1 = (LinearLayout) view.findViewById(R.id.lin_bottom1);
		
		// Padding values here are fractions of the display height read above, not of
		// MyApplication's stored size.
		tv_top.setPadding(0, (int)(0.017605633802816902 * height), 0,  (int)(0.017605633802816902 * height));
		tv_top1.setPadding(0, (int)(0.017605633802816902 * height), 0,  (int)(0.017605633802816902 * height));
		
		et_middle.getLayoutParams().height = (int)(0.061619718309859156 * height);
		
		lin_1.setPadding(0, 0, 0, (int)(0.017605633802816902 * height));
		
		lin_bottom.getLayoutParams().height = (int)(0.07042253521126761 * height);
		lin_bottom1.getLayoutParams().height = (int)(0.07042253521126761 * height);
		
		
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showShort(ChildDevInfoActivity.this, msg);
				dialog.dismiss();
				// Dropping orgData makes the next save rebuild it from the inputs.
				orgData = "";
			}
		});

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves from the question panel to the range-entry panel without closing the
				// dialog.
				rel_bottom.setVisibility(View.VISIBLE);
				rel_top.setVisibility(View.GONE);
			}
		});
		tv_cancel1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showShort(ChildDevInfoActivity.this, msg);
				dialog.dismiss();
				orgData = "";
			}
		});
		tv_confirm1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resends with the device values captured at the save click and the typed range;
				// orgData and parmsId still hold the earlier reading, so it is resubmitted
				// unchanged.
				RequestUri3(dev_time, dev_id, dev_xs, et_middle.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Only a failed device query ends a pull refresh; a failed insert only shows a toast.
		if (tag.equals(TAG) && isPullRefresh) {
			// 刷新失败
			ptrl.refreshFinish(1);
		}
		// Picks the toast text: a generic failure when the device reports a network, otherwise the
		// no-network message.
		if (AndroidUtils.isNetWork(getBaseContext())) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// This empty Intent is replaced before use in the save case and unused for the title bar.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rel_title:
			finish();
			break;
		case R.id.right_img:
		case R.id.lin_save_btn:
			// The add icon and the placeholder button both open the add screen in mode 3 for the
			// current meter, passing the joined parameter names.
			intent = new Intent(getBaseContext(), AddOrUpdateMeterActivity.class);
			intent.putExtra("param", parms);
			intent.putExtra("meter_id", getIntent().getStringExtra("meterId"));
			intent.putExtra("eneType", getIntent().getStringExtra("eneType"));
			intent.putExtra("type", 3);
			intent.putExtra("title", getIntent().getStringExtra("name") + "表");
			// Stores this screen's title and parent id in preferences for the add screen. The
			// broadcast that triggers a refresh here carries the parent_meter_id extra that
			// UpdateReceiver reads.
			PreferenceUtils.setString(getBaseContext(), "meter_name", getIntent().getStringExtra("title"));
			PreferenceUtils.setString(getBaseContext(), "parent_meter_id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Opens MyDialog on the given time text view. The listener's switch has only a default branch,
	 * so clicks reported back do nothing here.
	 */
	private void showDatePicker(TextView tv) {
		MyDialog dialog = new MyDialog(ChildDevInfoActivity.this, R.style.Dialog, tv, true, 1,
				new LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						default:
							break;
						}

					}
				});
		dialog.show();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// From now on, TAG responses finish the pull animation.
		isPullRefresh = true;
		sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Refreshes the default time that newly inflated rows show.
		date_dev = sdFormat.format(new Date());
		RequestUri(getIntent().getStringExtra("meterId"), getIntent().getStringExtra("id"));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * One row per child device. Every row shares the activity-wide devParamInfos list, so all
	 * devices show the same parameter inputs.
	 */
	class DevInfoAdapter extends BaseAdapter {

		private List<DevInfo> devInfos;
		private List<DevParamInfo> devParamInfos;
		private Context mContext;

		public DevInfoAdapter(List<DevInfo> devInfos, List<DevParamInfo> devParamInfos, Context mContext) {
			this.devInfos = devInfos;
			this.devParamInfos = devParamInfos;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {

			// The list size drives the row count; the list is filled only by the TAG response.
			return devInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Row views are inflated and sized once, then reused through the tag holder; only the
			// binding below runs on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.devinfo_item, parent, false);
				holder.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				holder.tv_save = (TextView) convertView.findViewById(R.id.tv_save);
				holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
				holder.img_first = (ImageView) convertView.findViewById(R.id.img_first);
				holder.img_history = (ImageView) convertView.findViewById(R.id.img_history);
				holder.tv_devTime = (TextView) convertView.findViewById(R.id.tv_devTime);
				holder.tv_is = (TextView) convertView.findViewById(R.id.tv_is);
				// Set only when a row is first inflated, so a recycled row keeps whatever time
				// text it already shows.
				holder.tv_devTime.setText(date_dev);
				holder.linearlayout_time = (LinearLayout) convertView.findViewById(R.id.linearlayout_time);
				holder.linearlayout_list = (LinearLayout) convertView.findViewById(R.id.linearlayout_list);
				holder.lin_first_list = (LinearLayout) convertView.findViewById(R.id.lin_first_list);
				holder.lin_child = (LinearLayout) convertView.findViewById(R.id.lin_child);
				holder.lin_save_btn = (LinearLayout) convertView.findViewById(R.id.lin_save_btn);
				holder.lin_more_btn = (LinearLayout) convertView.findViewById(R.id.lin_more_btn);
				holder.lin_history = (LinearLayout) convertView.findViewById(R.id.lin_history);
				
				int lin_paddind_top = (int)(0.014084507042253521 * height);
				int more_paddind = (int)(0.017605633802816902 * height);
				int btn_paddind_top = (int)(0.030809859154929578 * height);
				
				int lin_paddind_left = (int)(0.021875 * width);
				int lin_paddind_left_first = (int)(0.03125 * width);
				
				int lin_height = (int)(0.06690140845070422 * height);
				int btn_height = (int)(0.04401408450704225 * height);
				int btn_width = (int)(0.234375 * width);
				
				int img_height = (int)(0.013204225352112676 * height);
				int img_width = (int)(0.0296875 * width);
				
				holder.linearlayout_list.setPadding(lin_paddind_left, lin_paddind_top, lin_paddind_left, 0);
				
				holder.lin_first_list.setPadding(lin_paddind_left_first, 0, lin_paddind_left_first, 0);
				holder.lin_first_list.getLayoutParams().height = lin_height;
				holder.tv_parent.setPadding(lin_paddind_left, 0, 0, 0);
				
				holder.img_first.getLayoutParams().height = (int)(0.05 * width);
				holder.img_first.getLayoutParams().width = (int)(0.05 * width);
				
				holder.img_history.getLayoutParams().height = (int)(0.022007042253521125 * height);
				holder.img_history.getLayoutParams().width = (int)(0.05625 * width);
				
				holder.lin_child.setPadding(lin_paddind_left, lin_paddind_top, lin_paddind_left, 0);
				
				holder.linearlayout_time.getLayoutParams().height = lin_height;
				holder.linearlayout_time.setPadding(lin_paddind_left_first, 0, lin_paddind_left_first, 0);
				
				holder.lin_save_btn.setPadding(0, btn_paddind_top, 0, more_paddind);
				holder.lin_history.setPadding((int)(0.15625 * width), 0, 0, 0);
				
				holder.tv_save.getLayoutParams().height = btn_height;
				holder.tv_save.getLayoutParams().width = btn_width;
				holder.img_more.getLayoutParams().height = img_height;
				holder.img_more.getLayoutParams().width = img_width;
				holder.lin_more_btn.setPadding(more_paddind, 0, more_paddind, more_paddind);
				holder.my_listview = (MyListview) convertView.findViewById(R.id.my_listview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With a single parameter there is nothing to expand, so the more button is hidden.
			if (devParamInfos.size() == 1) {
				holder.lin_more_btn.setVisibility(View.GONE);
			} else {
				holder.lin_more_btn.setVisibility(View.VISIBLE);
			}
			sDateFormat = new SimpleDateFormat("yyyyMMdd");
			date = sDateFormat.format(new Date());

			// tv_is shows only when the device's insert time equals today in yyyyMMdd form, the
			// same format the TAG3 success branch writes.
			if (devInfos.get(position).getInsertDataTime().equals(date)) {
				holder.tv_is.setVisibility(View.VISIBLE);
			} else {
				holder.tv_is.setVisibility(View.GONE);
			}
			holder.tv_parent.setText(devInfos.get(position).getDevName());
			// A new nested adapter is made on every bind and kept only in the devParmsAdapter
			// field, which each bind overwrites.
			devParmsAdapter = new DevParmsAdapter(devParamInfos, position, mContext);
			imageLoader.displayImage("assets://" + getIntent().getStringExtra("picName"), holder.img_first);

			holder.my_listview.setAdapter(devParmsAdapter);
			// Tag 1 makes the listener act as save for this row's inputs.
			holder.tv_save.setOnClickListener(new btnListener(holder.tv_is, holder.my_listview, holder.tv_devTime, 1,
					position));

			holder.linearlayout_time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked layout contains the row's tv_devTime, so the date picker writes
					// into this row's time text.
					TextView tv_devTime = (TextView) v.findViewById(R.id.tv_devTime);
					showDatePicker(tv_devTime);
				}
			});
			// 历史
			holder.lin_history.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), DevHistoryActivity.class);
					intent.putExtra("devId", devInfos.get(position).getId());
					intent.putExtra("eneType", getIntent().getStringExtra("eneType"));
					intent.putExtra("meterId", getIntent().getStringExtra("meterId"));
					startActivity(intent);
				}
			});
			// 下级设备
			holder.lin_first_list.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens this same screen one level down, with the tapped device's id as
					// parent. refresh is set to true so the new screen also reacts to the update
					// broadcast.
					Intent intent = new Intent(getBaseContext(), ChildDevInfoActivity.class);
					intent.putExtra("refresh", true);
					intent.putExtra("devId", "");
					intent.putExtra("title", devInfos.get(position).getDevName());
					intent.putExtra("meterId", getIntent().getStringExtra("meterId"));
					intent.putExtra("eneType", getIntent().getStringExtra("eneType"));
					intent.putExtra("id", devInfos.get(position).getId());
					intent.putExtra("name", getIntent().getStringExtra("name"));
					intent.putExtra("picName", getPicName(getIntent().getStringExtra("eneType")));
					startActivity(intent);
				}
			});

			// Tag 0 makes the listener act as the expand/collapse toggle.
			holder.lin_more_btn.setOnClickListener(
					new btnListener(holder.tv_is, holder.my_listview, holder.tv_devTime, 0, position));

			return convertView;
		}

		private DevParmsAdapter devParmsAdapter;

		/**
		 * Shared click handler for a row: tag 0 toggles how many parameter inputs are shown, tag 1
		 * gathers and submits the row's readings.
		 */
		class btnListener implements OnClickListener {
			private MyListview listview;
			private TextView tv_devTime;
			int tag, position;
			private TextView tv_is;

			public btnListener(TextView tv_is, MyListview listview, TextView tv_devTime, int tag, int position) {
				this.listview = listview;
				this.tv_devTime = tv_devTime;
				this.tag = tag;
				this.position = position;
				this.tv_is = tv_is;
			}

			@Override
			public void onClick(View v) {
				// code is one activity-wide field, so the toggle collapses or expands the
				// parameter list in every row at once.
				if (tag == 0) {
					if (code == 1) {
						code = 0;
						notifyDataSetChanged();
					} else {
						notifyDataSetChanged();
						code = 1;
					}
				} else if (tag == 1) {
					EditText et_userName;

					orgData = "";
					// Reads one EditText per child view currently in the nested list, in order.
					// Two children with "12" and "5" give "12,5," and the trailing comma is cut
					// below; a single child gives "12" with no comma.
					for (int i = 0; i < listview.getChildCount(); i++) {
						et_userName = (EditText) ((LinearLayout) listview.getChildAt(i))
								.findViewById(R.id.et_userName);
						if (listview.getChildCount() == 1) {
							orgData = et_userName.getText().toString();
						} else {
							orgData += et_userName.getText() + ",";
						}
					}
					if (listview.getChildCount() != 1) {
						orgData = orgData.substring(0, orgData.length() - 1);
					}

					// Rebuilds parms and parmsId the same way requestSuccess does, so the ids line
					// up with the readings just gathered.
					parms = "";
					if (devParamInfos.size() == 1) {
						parms = devParamInfos.get(0).getParamName();
					} else {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parms = parms + devParamInfos.get(i).getParamName() + ",";
						}
						parms = parms + devParamInfos.get(devParamInfos.size() - 1).getParamName();
					}

					parmsId = "";
					if (devParamInfos.size() != 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parmsId = parmsId + devParamInfos.get(i).getParamId() + ",";
						}
						parmsId = parmsId + devParamInfos.get(devParamInfos.size() - 1).getParamId();
					} else {
						parmsId = devParamInfos.get(0).getParamId();
					}

					// Kept in fields so ShowDialog can resend this same request with a range.
					dev_time = tv_devTime.getText().toString();
					dev_id = devInfos.get(position).getId();
					dev_xs = devInfos.get(position).getDevXs();
					positionId = devInfos.get(position).getId();
					tvis = tv_is;
					p = position;
					// The first submission sends an empty range; the server's flag decides whether
					// a range has to be asked for.
					RequestUri3(tv_devTime.getText().toString(), devInfos.get(position).getId(),
							devInfos.get(position).getDevXs(), "");

				}
			}

		}

	}

	/**
	 * View cache for a device row, stored in the row view's tag.
	 */
	public class ViewHolder {
		TextView tv_parent, tv_save, tv_devTime, tv_is;
		MyListview my_listview;
		ImageView img_more, img_first, img_history;
		LinearLayout linearlayout_time, linearlayout_list, lin_first_list, lin_child, lin_save_btn, lin_more_btn,
				lin_history;
	}

	/**
	 * One input row per parameter for a single device row. Typed text is copied into the
	 * activity-wide array, indexed by parameter position.
	 */
	class DevParmsAdapter extends BaseAdapter {

		private List<DevParamInfo> devParamInfos;
		private Context mContext;
		private int position1, key;

		public DevParmsAdapter(List<DevParamInfo> devParamInfos, int position1, Context mContext) {
			this.devParamInfos = devParamInfos;
			this.mContext = mContext;
			this.position1 = position1;
			// key starts one past position1, so the first text change is seen as new and allocates
			// the array.
			key = position1 + 1;
		}

		@Override
		public int getCount() {
			// code == 1 is the collapsed state with only the first parameter; otherwise every
			// parameter gets a row.
			return code == 1 ? 1 : devParamInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.devparmsinfo_item, parent, false);
				holder.tv_parmsUnit = (TextView) convertView.findViewById(R.id.tv_parmsUnit);
				holder.et_userName = (EditText) convertView.findViewById(R.id.et_userName);
				holder.lin_list = (LinearLayout) convertView.findViewById(R.id.lin_list);
				holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
				holder.iat_recognize = (ImageView) convertView.findViewById(R.id.iat_recognize);
				
				int width = MyApplication.screenWidth;
				int height = MyApplication.screenHeight;
				
				int lin_height = (int)(0.06690140845070422 * height);
				
				int lin_paddind_top = (int)(0.014084507042253521 * height);
				int lin_paddind_left_first = (int)(0.03125 * width);
				
				
				holder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
				holder.lin_item.getLayoutParams().height = lin_height;
				holder.lin_item.setPadding(lin_paddind_left_first, 0, 0, 0);
				
				holder.iat_recognize.getLayoutParams().height = (int)(0.04401408450704225 * height);
				holder.iat_recognize.getLayoutParams().width = (int)(0.0859375 * width);
				holder.et_userName.setPadding(0, 0, lin_paddind_left_first, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_parmsUnit.setText(devParamInfos.get(position).getParamName());
			holder.et_userName.setHint("请输入表读数" + " (" + devParamInfos.get(position).getParamUnit() + ")");
			// A watcher is added on each bind, and recycled EditTexts keep earlier watchers, so
			// one edit can run several of them.
			holder.et_userName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// On the first edit for this adapter a fresh array, sized to the parameter
					// count, replaces any earlier one and key is matched to position1; later edits
					// write into it in place.
					if (key != position1) {
						array = new String[devParamInfos.size()];
						array[position] = s.toString();
						key = position1;
					} else {
						array[position] = s.toString();
					}

				}
			});

			// Each microphone icon is bound to its own row's EditText, which becomes the target of
			// the recognition result.
			holder.iat_recognize.setOnClickListener(new btnListener1(holder.et_userName) {

			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_parmsUnit;
			EditText et_userName;
			LinearLayout lin_list, lin_item;
			ImageView iat_recognize;
		}

		/**
		 * Starts speech input for one EditText, either through the SDK's dialog or directly
		 * through the recognizer.
		 */
		class btnListener1 implements OnClickListener {
			private EditText et_userName;

			public btnListener1(EditText et_usetName) {
				this.et_userName = et_usetName;
			}

			@Override
			public void onClick(View v) {
				// et_name is the single target of printResult, so only the most recently tapped
				// input receives text.
				isDialog = true;
				et_name = et_userName;
				et_name.setText(null);
				// Cleared so results from an earlier session are not joined onto this one.
				mIatResults.clear();
				// 设置参数
				setParam();
				// setParam must run before this point, as it is what configures the recognizer.
				// The iat_show preference picks dialog mode by default; otherwise startListening's
				// return code is checked and shown on failure.
				boolean isShowDialog = PreferenceUtils.getBoolean(getBaseContext(), "iat_show", true);
				if (isShowDialog) {
					mIatDialog.setListener(mRecognizerDialogListener);
					mIatDialog.show();
					Toast.makeText(getBaseContext(), "请开始说话...", Toast.LENGTH_SHORT).show();

				} else {
					int ret = mIat.startListening(mRecognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						Toast.makeText(getBaseContext(), "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), "请开始说话...", Toast.LENGTH_SHORT).show();
					}
				}

			}

		}

	}

	/**
	 * Shared expand state for all parameter lists; 1 is collapsed and starts that way.
	 */
	int code = 1;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");


	/**
	 * Handles msgKey1 by clearing the add_success preference.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgKey1:
				PreferenceUtils.setBoolean(ChildDevInfoActivity.this.getBaseContext(), "add_success", false);
				break;
			}
		};

	};

	/**
	 * On the update broadcast, reloads devices for the parent id carried by the broadcast, but
	 * only in screens launched with refresh set to true, which child screens are.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bcinfo.pv.activity.ChildDevInfoActivit")) {
				if (getIntent().getBooleanExtra("refresh", false)) {
					RequestUri(getIntent().getStringExtra("meterId"), intent.getStringExtra("parent_meter_id"));
				}
			}
		}
	}

	IntentFilter filter_update = new IntentFilter();
	UpdateReceiver receiver_update = new UpdateReceiver();

	@Override
	protected void onStart() {
		// The filter is a field reused on each onStart, so the action is added only once.
		if (!filter_update.hasAction("com.bcinfo.pv.activity.ChildDevInfoActivit")) {
			filter_update.addAction("com.bcinfo.pv.activity.ChildDevInfoActivit");
		}
		// Registered in onStart and unregistered in onStop, so broadcasts are heard only while the
		// screen is visible.
		registerReceiver(receiver_update, filter_update);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver_update);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels any running session before releasing the recognizer, then closes the dialog if
		// it is still open.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		if (mIatDialog != null) {
			mIatDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the devices every time the screen returns to the foreground, for example after
		// the add screen closes.
		RequestUri(getIntent().getStringExtra("meterId"), getIntent().getStringExtra("id"));
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	private RecognizerDialog mIatDialog;// 听写UI
	/**
	 * mEngineType selects the cloud engine in setParam.
	 */
	private SharedPreferences mSharedPreferences;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private String mEngineType = "cloud";

	/**
	 * Dialog-mode callbacks: results go to printResult. Only error code 20006 is handled, by
	 * closing the dialog and showing the permission notice.
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

		/**
		 * 听写结果回调接口 (返回Json 格式结果)；
		 * 一般情况下会通过onResults接口多次返回结果，完整的识别内容是多次结果的累加；
		 * isLast等于true 时会话结束。
		 */
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
		}

		/**
		 * 回调方法
		 */
		public void onError(SpeechError error) {
			if (error.getErrorCode() == 20006) {
				mIatDialog.cancel();
				showPermissionDialog();
			}
		}

	};

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Any non-success init code is only shown as a toast.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(ChildDevInfoActivity.this.getBaseContext(), "初始化失败，错误码：" + code, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// The language preference is written as mandarin just before it is read, so normally the
		// Chinese branch runs with a mandarin accent.
		String lag = "";
		PreferenceUtils.setString(ChildDevInfoActivity.this.getBaseContext(), "iat_language_preference", "mandarin");
		lag = PreferenceUtils.getString(ChildDevInfoActivity.this.getBaseContext(), "iat_language_preference");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		PreferenceUtils.setString(ChildDevInfoActivity.this.getBaseContext(), "iat_vadbos_preference", "3000");
		mIat.setParameter(SpeechConstant.VAD_BOS, PreferenceUtils
				.getString(ChildDevInfoActivity.this.getBaseContext(), "iat_vadbos_preference"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		PreferenceUtils.setString(ChildDevInfoActivity.this.getBaseContext(), "iat_vadeos_preference", "2000");
		mIat.setParameter(SpeechConstant.VAD_EOS, PreferenceUtils
				.getString(ChildDevInfoActivity.this.getBaseContext(), "iat_vadeos_preference"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		PreferenceUtils.setString(ChildDevInfoActivity.this.getBaseContext(), "iat_punc_preference", "0");
		// "0" asks for results without punctuation, so a spoken number comes back as digits and
		// words only.
		mIat.setParameter(SpeechConstant.ASR_PTT, PreferenceUtils
				.getString(ChildDevInfoActivity.this.getBaseContext(), "iat_punc_preference"));

		// 设置音频保存路径,保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// Each session's audio is saved as a wav file under the external storage root.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
	}

	/**
	 * Notice with a single button whose click does nothing except the dialog's own dismissal.
	 */
	private void showPermissionDialog() {
		IOSAlertDialog alertDialog = new IOSAlertDialog(ChildDevInfoActivity.this);
		alertDialog.builder().setTitle("提示").setMessage("当前应用缺少录音权限。\n请到\"设置\"页面打开所需权限。").setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		// Direct-mode callbacks: each stage shows a toast, and results go to printResult like the
		// dialog's.
		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(ChildDevInfoActivity.this.getBaseContext(), "开始说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(ChildDevInfoActivity.this.getBaseContext(), error.getPlainDescription(true),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(ChildDevInfoActivity.this.getBaseContext(), "结束说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Runs on every volume update during speech, so toasts queue up for as long as the
			// user talks.
			Toast.makeText(ChildDevInfoActivity.this.getBaseContext(), "当前正在说话，音量大小：" + volume, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	/**
	 * Adds one partial result to mIatResults, rebuilds the full text, converts Chinese digits, and
	 * writes the text into et_name only if it forms a valid number.
	 */
	private void printResult(RecognizerResult results, boolean isLast) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// The sn field orders the partial results; if parsing fails, sn stays null and the
			// text is stored under a null key.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A repeated sn replaces the earlier text for that slot instead of adding to it.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// mIatResults is a LinkedHashMap, so the pieces are joined in the order they first
		// arrived.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		String resultData = resultBuffer.toString();

		// The joined text is replaced by StringUtils.chineseDigitsToArabic's output before
		// validation.
		resultData = StringUtils.chineseDigitsToArabic(resultBuffer.toString());

		// The pattern check runs on every partial result; text is written only when isLast is
		// true.
		if (isContainChinese(resultData)) {
			if (isLast) {
				// Leading zeros are allowed only before a decimal point: "0.5" is written, while
				// "007" passes the pattern but is rejected here.
				if (resultData.substring(0, 1).equals("0")) {
					if (resultData.substring(0, 2).equals("0.")) {
						// 记录0
						et_name.setText(resultData);
						et_name.setSelection(et_name.getText().length());
					} else {
						Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
					}
				} else {
					et_name.setText(resultData);
					et_name.setSelection(et_name.getText().length());
				}
			}
		} else {
			// In dialog mode, any non-numeric partial result ends the session at once and clears
			// the field; isDialog is reset so the error shows only once.
			if (isDialog) {
				Toast.makeText(getBaseContext(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
				mIatDialog.dismiss();
				et_name.setText("");
				isDialog = false;
			}
		}
	}

	/**
	 * Returns true when the whole string is a positive decimal: "12", "3.0" and "0.5" match, while
	 * "0", "0.0", "" and any text with letters or signs do not.
	 */
	public static boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the image name for an energy type in the stored login JSON. The eneType array is
	 * parsed only if that key exists, and "" is returned when nothing matches.
	 */
	public String getPicName(String type) {
		String json = PreferenceUtils.getString(getBaseContext(), "login_info");
		Map<?, ?> values = JsonUtils.jsonToMap(json);

		String s = FormatJSON.format(json, "eneType");
		List<EnergyType> list = new ArrayList<EnergyType>();
		Iterator<?> it = values.keySet().iterator();
		while (it.hasNext()) {
			Object key = (Object) it.next();
			if (key.equals("eneType")) {
				try {
					list = new Gson().fromJson(s, new TypeToken<List<EnergyType>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String picName = "";
		// The loop does not break, so if several entries share the type, the last one's image
		// wins.
		for (EnergyType energyType : list) {
			if (energyType.getEneType().equals(type)) {
				picName = energyType.getImageName();
			}
		}
		return picName;
	}
}
