/*
 * Shows the devices of one meter and lets the user type or dictate readings for them and submit
 * those readings. On creation it requests the meter list (TAG4). That response takes the meter at
 * the index passed as "arg0" and requests its devices and reading parameters (TAG), which refill
 * the two lists shared with DevInfoAdapter. Each device row nests a DevParmsAdapter list of input
 * fields; saving validates and joins the values and submits them (TAG3), and a server flag of 1, 2
 * or 3 opens a dialog where a range can be entered and the reading resubmitted. Fields such as
 * parms, parmsId, orgData, dev_time, devPosition and code are shared state: click handlers write
 * them, and the request builders and response handler read them.
 */
package com.cylelix.elecbee.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevInfo;
import com.cylelix.elecbee.bean.DevParamInfo;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.company_center.activity.AddOrUpdateMeterActivity;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.meter_reading.ChildDevInfoActivity;
import com.cylelix.elecbee.meter_reading.DevHistoryActivity;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	录入
 */
public class DevInfoFragment extends BaseFragment implements RequestListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	
	/**
	 * Request tags passed to IRequest and compared in requestSuccess and requestError to tell
	 * responses apart: TAG loads devices, TAG3 submits readings, TAG4 loads meters and then
	 * devices, and TAG5 reloads meters for a broadcast.
	 */
	private final int TAG=10;
	private final int TAG2 = 20;
	private final int TAG3 = 30;
	private final int TAG4 = 40;
	private final int TAG5 = 50;
	private PullableListView pull_listview;
	private DevInfoAdapter devinfoadapter;
	ImageView meter_add;
	private PullToRefreshLayout ptrl;
	private LinearLayout  lin_save_btn;
	private LinearLayout lin_add_dev;
	private ListView listview;
	/**
	 * These same list instances are handed to DevInfoAdapter, so requestSuccess refills them in
	 * place with clear and addAll instead of reassigning them.
	 */
	private ArrayList<DevInfo> devInfos;
	private ArrayList<DevParamInfo> devParamInfos;
	/**
	 * Assigned only by the TAG4 or TAG5 response, so every meterInfos.get(meterPosition) call
	 * relies on one of those responses having arrived.
	 */
	private ArrayList<MeterInfo> meterInfos;
	private TextView tv_add;
	private String dev_id;
	/**
	 * Time text in yyyy-MM-dd HH:mm form, written into the time field of each newly inflated row;
	 * reset to now on creation and on pull refresh.
	 */
	private String date_dev;
	/**
	 * Scratch timestamp overwritten by every request builder, by the TAG3 success branch and by
	 * DevInfoAdapter.getView, so its value only holds until the next of those calls; sDateFormat
	 * below is shared the same way.
	 */
	private String date;
	ImageView nodata_img;
	ImageView img_add;
	private SimpleDateFormat sdFormat,sDateFormat;
	private TextView confirm;
	private TextView tv_top,tv_middle,tv_cancel1,tv_confirm1,tv_top1;
	 private EditText et_middle;
	 private RelativeLayout rel_top,rel_bottom;
	private TextView cancel;
	private View view1;
	private LinearLayout lin_meter_add;
	private String dev_time;
	WheelMain wheelMain;
	      /**
	       * Screen size read once when the fragment is constructed; the fixed ratios throughout
	       * this class multiply these values to size views.
	       */
	      int width=MyApplication.screenWidth;
		  int height=MyApplication.screenHeight;
	/**
	 * Comma-joined parameter names, parameter ids and reading values. parms goes to
	 * AddOrUpdateMeterActivity, RequestUri3 sends parmsId and orgData, and orgData is cleared
	 * after most submission outcomes.
	 */
	private String parms ="";
	private String parmsId ="";
	private String orgData="";
	/**
	 * Set by onRefresh so that a TAG response or error ends the pull animation, passing 0 on
	 * success and 1 on failure.
	 */
	private boolean isPullRefresh = false;
	/**
	 * Together with dev_id and dev_time, holds the values of the last saved row so that the range
	 * dialog can resubmit the same reading.
	 */
	private String dev_xs;
	private TextView tvis;
	private String msg;
	/**
	 * Index into meterInfos, chosen by the caller through the "arg0" argument.
	 */
	private int meterPosition;
	private String meterId;
	/**
	 * Expand state shared by all rows: 1 makes every DevParmsAdapter show only its first
	 * parameter, and 0 shows all of them; the more button toggles it.
	 */
	int code=1;
	/**
	 * Row of the last submitted reading; the TAG3 success branch marks this row as entered today.
	 */
	private int devPosition;
	private String positionId;
	ImageLoader imageLoader;
	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Compiled in onCreateView; save validation uses it to require one or more digits, optionally
	 * followed by a dot and more digits.
	 */
	Pattern pattern;
	private String dev_range;
	/**
	 * Set by a microphone tap; printResult clears it after the first non-numeric result, so later
	 * bad results in that session are ignored.
	 */
	private boolean isDialog;
	/**
	 * Inflates the fragment layout and the footer holding the add button, and creates the speech
	 * recognizer and its dialog before any field can ask for voice input. resizeViews must follow
	 * initview because it sizes views that initview looks up; initview also starts the first
	 * request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devinfo_fragment, null);
		view1=inflater.inflate(R.layout.add_layout, null);
		//设置讯飞appid
		SpeechUtility.createUtility(getActivity(), "appid=YOUR_APP_ID");
		mEngineType = "cloud";
	    mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);					
	    mIatDialog = new RecognizerDialog(getActivity(), mInitListener);
		initview(view);
		resizeViews();
	   pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
	   imageLoader=ImageLoader.getInstance();
		return view;
	}

	/**
	 * getArguments() must not be null; a missing "arg0" key reads as 0. The footer is added after
	 * the adapter is set, and RequestUri4 starts the load chain.
	 */
	private void initview(View view) {
		ptrl=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		pull_listview=(PullableListView) view.findViewById(R.id.pull_list);
		pull_listview.setPullLoadEnable(false);
		//接收判断抄表几值
		meterPosition=getArguments().getInt("arg0");
        sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        date_dev = sdFormat.format(new Date());
		tv_add=(TextView) view.findViewById(R.id.tv_add);
		meter_add=(ImageView) view1.findViewById(R.id.meter_add);
		nodata_img=(ImageView) view.findViewById(R.id.nodata_img);
		lin_save_btn=(LinearLayout) view.findViewById(R.id.lin_save_btn);
		lin_add_dev=(LinearLayout) view.findViewById(R.id.lin_add_dev);
		lin_meter_add=(LinearLayout) view1.findViewById(R.id.lin_meter_add);
		devInfos=new ArrayList<DevInfo>();
		devParamInfos=new ArrayList<DevParamInfo>();
		devinfoadapter=new DevInfoAdapter(devInfos, devParamInfos, getActivity());
		pull_listview.setAdapter(devinfoadapter);
		pull_listview.addFooterView(view1);
		lin_meter_add.setOnClickListener(this);
		lin_save_btn.setOnClickListener(this);
		RequestUri4();
		
	}
	/**
	 * Sizes the add icon, the empty-state button and image, and the footer padding as fixed
	 * fractions of the screen size captured at construction.
	 */
	private void resizeViews() {
		int height2=(int)(0.04401408450704225*height);
		int width2=(int)(0.3125*width);
		meter_add.getLayoutParams().height=(int)(0.022007042253521125*height);
		meter_add.getLayoutParams().width=(int)(0.0390625*width);
		lin_save_btn.getLayoutParams().width=(int)(0.3125*width);
		lin_save_btn.getLayoutParams().height=(int)(0.04401408450704225*height);;
		nodata_img.getLayoutParams().width=(int)(0.1140625*width);
		nodata_img.getLayoutParams().height=(int)(0.06426056338028169*height);
		lin_meter_add.setPadding(0, (int)(0.0390625*width), 0, (int)(0.0390625*width));
	}
	/**
	 * Requests the devices and parameters of one meter; the response reaches the TAG branch of
	 * requestSuccess. The signature encrypts the same timestamp sent as timesTamp, joined to
	 * userCode with a dash. If encryption throws, the request is still sent, without a signature.
	 */
	private void RequestUri2(String meterId) {
		   sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		   date = sDateFormat.format(new Date());
		   Map<String, Object> map; 
		   map = new HashMap<String, Object>(); 
		   map.put("orgRelationId", PreferenceUtils.getString(getActivity(), "orgRelationId"));
		   map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		   map.put("meterId", meterId);
		   map.put("devName", "");
		   map.put("parentId", "0");
		   map.put("devId", "");
		   map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		   map.put("timesTamp", date);
		   map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		   try {
			 map.put("signature", AESOperator.encrypt(date + "-" +PreferenceUtils.getString(getActivity(), "userCode")));
		   } catch (Exception e) {
			 e.printStackTrace();
		   }
		   IRequest.get(TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryDevInfo.do",map,this);
		}
	// 提交抄表数据
	public void RequestUri3(String time, String devId, String devXS, String range) {
		   sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		   date = sDateFormat.format(new Date());
		   Map<String, Object> map; 
		   map = new HashMap<String, Object>(); 
		   map.put("orgRelationId", PreferenceUtils.getString(getActivity(), "orgRelationId"));
		   map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		   // The first 10 characters, the yyyy-MM-dd part, become dataDate.
		   map.put("dataDate", time.substring(0, 10));
		   map.put("devId", devId);
		   map.put("devParamIds", parmsId);
		   map.put("origDatas", orgData);
		   map.put("devXS", devXS);
		   map.put("meterId", meterInfos.get(meterPosition).getMeterId());
		   map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		   map.put("timesTamp", date);
		   map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		   map.put("range", range);
		   try {
			 map.put("signature", AESOperator.encrypt(date + "-" +PreferenceUtils.getString(getActivity(), "userCode")));
			 // receiveTime is the full yyyy-MM-dd HH:mm text URL-encoded as UTF-8, so the space
			 // becomes + and the colon %3A. Because it follows the signature in the same try, an
			 // encryption failure drops receiveTime too.
			 map.put("receiveTime", URLEncoder.encode(time.substring(0, 16),"UTF-8"));
		   } catch (Exception e) {
			 e.printStackTrace();
		   }
		   Log.d("________________", map.toString());
		   IRequest.get(TAG3, "http://203.0.113.10:8080/dmf/meterManageAction/insertMeterData.do",map,this);
		}
	/**
	 * First step of loading the screen: its TAG4 response stores the meter list and then requests
	 * the selected meter's devices.
	 */
	public void RequestUri4() {
		   sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		   date = sDateFormat.format(new Date());
		   Map<String, Object> map; 
		   map = new HashMap<String, Object>(); 
		   map.put("orgRelationId", PreferenceUtils.getString(getActivity(), "orgRelationId"));
		   map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		   map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		   map.put("timesTamp", date);
		   map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		   try {
			 map.put("signature", AESOperator.encrypt(date + "-" +PreferenceUtils.getString(getActivity(), "userCode")));
		   } catch (Exception e) {
			 e.printStackTrace();
		   }
		   IRequest.get(TAG4, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do",map,this);
		}
	/**
	 * Sends the same request as RequestUri4 under TAG5, whose response broadcasts the meter list
	 * instead of loading devices.
	 */
	public void RequestUri5() {
		   sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		   date = sDateFormat.format(new Date());
		   Map<String, Object> map; 
		   map = new HashMap<String, Object>(); 
		   map.put("orgRelationId", PreferenceUtils.getString(getActivity(), "orgRelationId"));
		   map.put("entId", PreferenceUtils.getString(getActivity(), "entId"));
		   map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		   map.put("timesTamp", date);
		   map.put("rId", PreferenceUtils.getString(getActivity(), "roleId"));
		   try {
			 map.put("signature", AESOperator.encrypt(date + "-" +PreferenceUtils.getString(getActivity(), "userCode")));
		   } catch (Exception e) {
			 e.printStackTrace();
		   }
		   IRequest.get(TAG5, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do",map,this);
		}
	/**
	 * Dispatches on the tag of the finished request. status counts as success only when the parsed
	 * value equals Boolean true, and flag is matched against String values.
	 */
	@Override
	public void requestSuccess(Object tag, String result) {
		if(tag.equals(TAG)){
			if(JsonUtils.getJsonValue(result, "status").equals(true)){
				// Both lists are cleared before parsing, so a reload replaces the rows instead of
				// appending to them.
				devInfos.clear();
				devParamInfos.clear();
				if(isPullRefresh){
					ptrl.refreshFinish(0);
					devInfos.clear();
					devParamInfos.clear();
				}
				try {
					// parms and parmsId are rebuilt from the new parameter list. With parameters
					// A, B and C, parms becomes "A,B,C"; with a single parameter it is just that
					// name, and with none both stay empty.
					parms = "";
					parmsId ="";
					JSONArray jsonArray=new JSONObject(result).getJSONObject("info").getJSONArray("devInfo");
					JSONArray jsonArrayparms=new JSONObject(result).getJSONObject("info").getJSONArray("devParamInfo");
					devInfos.addAll(JsonUtils.getArray(jsonArray.toString(), DevInfo.class));
					devParamInfos.addAll(JsonUtils.getArray(jsonArrayparms.toString(), DevParamInfo.class));
					if (devParamInfos.size() > 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parms = parms + devParamInfos.get(i).getParamName() + ",";
						}
						parms = parms + devParamInfos.get(devParamInfos.size() - 1).getParamName();
					} else if (devParamInfos.size() == 1) {
						parms = devParamInfos.get(0).getParamName();
					}
					if (devParamInfos.size() > 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parmsId = parmsId + devParamInfos.get(i).getParamId() + ",";
						}
						parmsId = parmsId + devParamInfos.get(devParamInfos.size() - 1).getParamId();
					} else if (devParamInfos.size() == 1) {
						parmsId = devParamInfos.get(0).getParamId();
					}
					// With no devices, the list and its pull refresh are hidden and the
					// empty-state add button is shown; otherwise the list is shown and redrawn.
					if(devInfos.size()==0){
						pull_listview.setRefreshEnable(false);
						lin_add_dev.setVisibility(View.VISIBLE);
						ptrl.setVisibility(View.GONE);
					}else{
						pull_listview.setRefreshEnable(true);
						lin_add_dev.setVisibility(View.GONE);
						ptrl.setVisibility(View.VISIBLE);
						devinfoadapter.notifyDataSetChanged();
						lin_meter_add.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				if(isPullRefresh){
					ptrl.refreshFinish(1);
				}
				Toast.makeText(getActivity(), JsonUtils.getJsonValue(result, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}else if(tag.equals(TAG3)){
			// A reply with no flag text is treated as a plain message, and orgData is reset so the
			// next save starts fresh.
			if(!result.contains("flag")){
				T.showShort(getActivity(), JsonUtils.getJsonValue(result, "msg").toString());
				orgData="";
			}else if(JsonUtils.getJsonValue(result, "flag").equals("0")){//flag=0,验证正常
				if(JsonUtils.getJsonValue(result, "status").equals(true)){
					orgData="";
					Toast.makeText(getActivity(), JsonUtils.getJsonValue(result, "msg").toString(), Toast.LENGTH_SHORT).show();
					orgData="";
					parmsId = "";
					// Marks the submitted row with today's date as yyyyMMdd, the same form getView
					// compares against, so its entered marker appears on redraw.
					sDateFormat = new SimpleDateFormat("yyyyMMdd");
			        date = sDateFormat.format(new Date());
					devInfos.get(devPosition).setInsertDataTime(date);
					devinfoadapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), JsonUtils.getJsonValue(result, "msg").toString(), Toast.LENGTH_SHORT).show();
				}
			}else{
				// Flags 1 to 3 choose the message that a cancel in the dialog shows, and flag 3
				// also shows it at once. Any other flag keeps the previous msg and still opens the
				// dialog.
				if(JsonUtils.getJsonValue(result, "flag").equals("1")){
					msg = "当前输入数据小于上一次抄表数据!";
				}else if(JsonUtils.getJsonValue(result, "flag").equals("2")){
					msg = "当前输入数据大于下一次的抄表数据!";
				}else if(JsonUtils.getJsonValue(result, "flag").equals("3")){
					msg = "最大量程小于上一次抄表的数据!";
					T.showShort(getActivity(), msg);
				}
				ShowDialog();
			}
		}else if(tag.equals(TAG4)){
			if(JsonUtils.getJsonValue(result, "status").equals(true)){
				try {
					// Builds a fresh list and then requests the selected meter's devices;
					// meterPosition must be within the returned list.
					meterInfos = new ArrayList<MeterInfo>();
					JSONArray jsonArray=new JSONObject(result).getJSONArray("list");
					meterInfos.addAll(JsonUtils.getArray(jsonArray.toString(), MeterInfo.class));
					RequestUri2(meterInfos.get(meterPosition).getMeterId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), JsonUtils.getJsonValue(result, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}else if(tag.equals(TAG5)){
			if(JsonUtils.getJsonValue(result, "status").equals(true)){
				try {
					meterInfos = new ArrayList<MeterInfo>();
					JSONArray jsonArray=new JSONObject(result).getJSONArray("list");
					meterInfos.addAll(JsonUtils.getArray(jsonArray.toString(), MeterInfo.class));
					//更新完，广播到表计fragment
					Intent intent = new Intent("com.bcinfo.pv.ui.fragment.devInfo");
					// The broadcast carries the whole meter list under "lv" and the value 1 under
					// "at".
					intent.putExtra("lv",meterInfos);
					intent.putExtra("at", 1);
					getActivity().sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), JsonUtils.getJsonValue(result, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Opens a two-stage dialog after the server rejects a reading: the top part offers cancel or
	 * continue, and continue swaps in a bottom part with a range field. Confirming there resubmits
	 * the last saved reading with that range, reusing dev_time, dev_id and dev_xs plus the orgData
	 * and parmsId kept from the first attempt.
	 */
	private void ShowDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.devdialog_layout, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getActivity().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Integer division runs first. For example, a 1080-pixel width gives 1080/64 = 16, then
		// 16*50 = 800; a 1920-pixel height gives 1920/50 = 38, then 38*11 = 418.
		params.width = width/64*50;
		params.height = height/50*11;
		dialog.getWindow().setAttributes(params);
		cancel = (TextView) view.findViewById(R.id.tv_cancel);
		confirm = (TextView) view.findViewById(R.id.tv_confirm);
		 tv_top = (TextView) view.findViewById(R.id.tv_top);
		 tv_middle = (TextView) view.findViewById(R.id.tv_middle);
		 tv_cancel1 = (TextView) view.findViewById(R.id.tv_cancel1);
		 tv_confirm1 = (TextView) view.findViewById(R.id.tv_confirm1);
		 tv_top1 = (TextView) view.findViewById(R.id.tv_top1);
		 et_middle= (EditText) view.findViewById(R.id.et_middle);
		 rel_top = (RelativeLayout) view.findViewById(R.id.rel_top);
		 rel_bottom = (RelativeLayout) view.findViewById(R.id.rel_bottom);
		 LinearLayout lin_1=(LinearLayout) view.findViewById(R.id.lin_1);
		 LinearLayout lin_bottom=(LinearLayout) view.findViewById(R.id.lin_bottom);
		 LinearLayout lin_bottom1=(LinearLayout) view.findViewById(R.id.lin_bottom1);
		 tv_top.setPadding(0, (int)(0.017605633802816902*height), 0, (int)(0.017605633802816902*height));
		 tv_top1.setPadding(0, (int)(0.017605633802816902*height), 0, (int)(0.017605633802816902*height));
		 et_middle.getLayoutParams().height=(int)(0.061619718309859156*height);
		 lin_1.setPadding(0, 0, 0, (int)(0.017605633802816902*height));
		 lin_bottom.getLayoutParams().height=(int)(0.07042253521126761*height);
		 lin_bottom1.getLayoutParams().height=(int)(0.07042253521126761*height);
		 // Both cancel buttons show the message chosen from the flag and clear orgData, discarding
		 // the rejected values.
		 cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showShort(getActivity(), msg);
				dialog.dismiss();
				orgData="";
			}
		});
		// Only switches stages; nothing is sent until tv_confirm1 is tapped.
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
				T.showShort(getActivity(), msg);
				dialog.dismiss();
				orgData="";
			}
		});
		tv_confirm1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The range is sent exactly as typed, and the dialog closes right after the
				// request starts.
				RequestUri3(dev_time, dev_id, dev_xs, et_middle.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.show();		
	}
	/**
	 * Only a device-list failure during a pull refresh ends the refresh animation, passing 1. The
	 * toast tells a failed request apart from having no network by checking
	 * AndroidUtils.isNetWork.
	 */
	@Override
	public void requestError(Object tag, VolleyError error) {
		if (tag.equals(TAG) && isPullRefresh) {
			ptrl.refreshFinish(1);
		}
		if (AndroidUtils.isNetWork(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.isNetWork), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * One row per device. Every row nests a DevParmsAdapter over the same shared parameter list,
	 * so all devices show the same input fields. It reads fragment fields directly: meterInfos,
	 * meterPosition, date_dev, width, height and imageLoader.
	 */
	class DevInfoAdapter extends BaseAdapter{
		private List<DevInfo> devInfos;
		private List<DevParamInfo> devParamInfos;
		private DevParmsAdapter devParmsAdapter;
		private Context mContext;
		
		public DevInfoAdapter(List<DevInfo> devInfos, List<DevParamInfo> devParamInfos, Context mContext){
			super();
			this.devInfos = devInfos;
			this.devParamInfos = devParamInfos;
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return devInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position, not the DevInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder m_ViewHolder;
			// A new row is inflated and sized once, and recycled rows reuse the holder stored as
			// the view's tag. The time text is set only here, so a recycled row keeps whatever
			// time it already shows.
			if(convertView == null){
				m_ViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.devinfo_item, parent, false);
				m_ViewHolder.tv_parent = (TextView) convertView.findViewById(R.id.tv_parent);
				m_ViewHolder.tv_save = (TextView) convertView.findViewById(R.id.tv_save);
				m_ViewHolder.tv_is = (TextView) convertView.findViewById(R.id.tv_is);
				m_ViewHolder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
				m_ViewHolder.img_first = (ImageView) convertView.findViewById(R.id.img_first);
				m_ViewHolder.img_history = (ImageView) convertView.findViewById(R.id.img_history);
				m_ViewHolder.tv_devTime=(TextView) convertView.findViewById(R.id.tv_devTime);
				m_ViewHolder.tv_devTime.setText(date_dev);
				m_ViewHolder.linearlayout_time=(LinearLayout) convertView.findViewById(R.id.linearlayout_time);
				m_ViewHolder.linearlayout_list=(LinearLayout) convertView.findViewById(R.id.linearlayout_list);
				m_ViewHolder.lin_first_list=(LinearLayout) convertView.findViewById(R.id.lin_first_list);
				m_ViewHolder.lin_child=(LinearLayout) convertView.findViewById(R.id.lin_child);
				m_ViewHolder.lin_save_btn=(LinearLayout) convertView.findViewById(R.id.lin_save_btn);
				m_ViewHolder.lin_more_btn=(LinearLayout) convertView.findViewById(R.id.lin_more_btn);
				m_ViewHolder.lin_history=(LinearLayout) convertView.findViewById(R.id.lin_history);
				//设置padding,和高宽
				int lin_paddind_top=(int) (0.014084507042253521*height);
				int more_paddind=(int) (0.017605633802816902*height);
				int btn_paddind_top=(int) (0.030809859154929578*height);
				int lin_paddind_left=(int) (0.021875*width);
				int lin_paddind_left_first=(int) (0.03125*width);
				int lin_height=(int) (0.06690140845070422*height);
				int btn_height=(int) (0.04401408450704225*height);
				int btn_width=(int) (0.234375*width);
				int img_height=(int) (0.013204225352112676*height);
				int img_width=(int) (0.0296875*width);
				m_ViewHolder.linearlayout_list.setPadding(lin_paddind_left, lin_paddind_top, lin_paddind_left, 0);
				m_ViewHolder.lin_first_list.setPadding(lin_paddind_left_first, 0, lin_paddind_left_first, 0);
				m_ViewHolder.lin_first_list.getLayoutParams().height=lin_height;
				m_ViewHolder.tv_parent.setPadding(lin_paddind_left, 0, lin_paddind_left, 0);
				m_ViewHolder.img_first.getLayoutParams().height=(int)(0.05*width);
				m_ViewHolder.img_first.getLayoutParams().width=(int)(0.05*width);
				m_ViewHolder.img_history.getLayoutParams().height=(int)(0.022007042253521125*height);
				m_ViewHolder.img_history.getLayoutParams().width=(int)(0.05625*width);
				m_ViewHolder.lin_child.setPadding(lin_paddind_left, lin_paddind_top, lin_paddind_left, 0);
				m_ViewHolder.linearlayout_time.getLayoutParams().height=lin_height;
				m_ViewHolder.linearlayout_time.setPadding(lin_paddind_left_first, 0, lin_paddind_left_first, 0);
				m_ViewHolder.lin_history.setPadding((int)(0.15625*width), 0, 0, 0);
				m_ViewHolder.lin_save_btn.setPadding(0, btn_paddind_top, 0, more_paddind);
				m_ViewHolder.tv_save.getLayoutParams().height=btn_height;
				m_ViewHolder.tv_save.getLayoutParams().width=btn_width;
				m_ViewHolder.img_more.getLayoutParams().height=img_height;
				m_ViewHolder.img_more.getLayoutParams().width=img_width;
				m_ViewHolder.lin_more_btn.setPadding(more_paddind, 0, more_paddind, more_paddind);
				m_ViewHolder.my_listview = (MyListview) convertView.findViewById(R.id.my_listview);
				convertView.setTag(m_ViewHolder);
			}else{
				m_ViewHolder = (ViewHolder) convertView.getTag();
			}
			// The more button appears only when there is more than one parameter to expand to.
			if(devParamInfos.size() == 1){
				m_ViewHolder.lin_more_btn.setVisibility(View.GONE);
			}else{
				m_ViewHolder.lin_more_btn.setVisibility(View.VISIBLE);
			}
			// Overwrites the fragment's sDateFormat and date. A row counts as entered today when
			// its insertDataTime equals today's yyyyMMdd text, so insertDataTime must not be null.
			sDateFormat = new SimpleDateFormat("yyyyMMdd");
		    date = sDateFormat.format(new Date());
			if(devInfos.get(position).getInsertDataTime().equals(date)){
				m_ViewHolder.tv_is.setVisibility(View.VISIBLE);
			}else{
				m_ViewHolder.tv_is.setVisibility(View.GONE);
			}
			m_ViewHolder.tv_parent.setText(devInfos.get(position).getDevName());
			// A new parameter adapter is built on every bind, so its getCount rereads code and the
			// expand toggle takes effect on the next redraw.
			devParmsAdapter= new DevParmsAdapter(devParamInfos, position, mContext);
			// Loads the icon from the app assets, using the image name that getPicName finds for
			// the selected meter's energy type.
			imageLoader.displayImage("assets://" + getPicName(meterInfos.get(meterPosition).getEneType()), m_ViewHolder.img_first);
			m_ViewHolder.my_listview.setAdapter(devParmsAdapter);
			// Tag 1 makes this listener submit the row; the more button below uses tag 0 to toggle
			// expansion.
			m_ViewHolder.tv_save.setOnClickListener(new btnListener(m_ViewHolder.tv_is,m_ViewHolder.my_listview,m_ViewHolder.tv_devTime,1,position));
			m_ViewHolder.linearlayout_time.setOnClickListener(new View.OnClickListener() {  
			      @Override  
			      public void onClick(View v) {
			    	  // The clicked view is linearlayout_time itself, so the time field is looked
			    	  // up inside it and handed to the picker.
			    	  TextView tv_devTime=(TextView) v.findViewById(R.id.tv_devTime);
			    	showDatePicker(tv_devTime);
				  }

			    });
			m_ViewHolder.lin_history.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the history screen for this device, passing the selected meter's id
					// and energy type.
					Intent intent = new Intent(getActivity(), DevHistoryActivity.class);
					intent.putExtra("devId", devInfos.get(position).getId());
					intent.putExtra("eneType", meterInfos.get(meterPosition).getEneType());
					intent.putExtra("meterId", meterInfos.get(meterPosition).getMeterId());
					startActivity(intent);
				}
			});
			m_ViewHolder.lin_first_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ChildDevInfoActivity.class); 
					intent.putExtra("title", devInfos.get(position).getDevName());
					//给meterid赋值
					intent.putExtra("meterId", meterInfos.get(meterPosition).getMeterId());
					//能源类型
					intent.putExtra("eneType", meterInfos.get(meterPosition).getEneType());
					//devId
					intent.putExtra("id", devInfos.get(position).getId());
					//电表名称
					intent.putExtra("name", meterInfos.get(meterPosition).getName());
					//电表图片
					intent.putExtra("picName", getPicName(meterInfos.get(meterPosition).getEneType()));
					startActivity(intent); 
				}
			});
			m_ViewHolder.lin_more_btn.setOnClickListener(new btnListener(m_ViewHolder.tv_is,m_ViewHolder.my_listview,m_ViewHolder.tv_devTime,0,position));
			return convertView;
		}
		
		/**
		 * Handles the save and more buttons of one row, keeping that row's views and position from
		 * bind time.
		 */
		class btnListener implements View.OnClickListener{
			
			private TextView tv_devTime;
			private MyListview listview;
			int tag,position;
			private TextView tv_is;
			
			public btnListener(TextView tv_is, MyListview listview, TextView tv_devTime, int tag, int position){
				this.listview = listview;
				this.tv_devTime = tv_devTime;
				this.tag = tag;
				this.position = position;
				this.tv_is = tv_is;
			}
			
			@Override
			public void onClick(View v) {
				// Flips the shared code between 1 and 0 and redraws, which expands or collapses
				// the parameter fields of every row at once, not just this one.
				if(tag == 0){
					if(code==1){
						code=0;
						devinfoadapter.notifyDataSetChanged();
					}else{
						devinfoadapter.notifyDataSetChanged();
						code=1;
					}
				}else if(tag == 1){
					// Reads only the fields actually laid out in the nested list, so a collapsed
					// row gives just the first parameter's value.
					orgData="";
					for (int i = 0; i < listview.getChildCount(); i++) {
						LinearLayout linearLayout = (LinearLayout) listview.getChildAt(i);
						EditText et_userName = (EditText) linearLayout.findViewById(R.id.et_userName);
						//抄表之前做了匹配
						if((!pattern.matcher(et_userName.getText().toString()).matches())||(et_userName.getText().toString().startsWith("0")&&!et_userName.getText().toString().startsWith("0."))){
							T.show(getActivity(), "数据输入有误,请重新输入", 1);
							return;
						}else{
						// A single field gives its plain value. Several fields are each followed
						// by a comma, and the step below trims the last one, so 12 and 3.5 become
						// "12,3.5".
						if (listview.getChildCount() == 1) 
							orgData = et_userName.getText().toString();
						else
							orgData = orgData + et_userName.getText() + ",";
						}
					}
					if (listview.getChildCount() != 1)
						orgData = orgData.substring(0, orgData.length()-1);
					// parms and parmsId are rebuilt just before sending so that they match the
					// current parameter list.
					parms = "";
					parmsId = "";
					if (devParamInfos.size() != 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parms = parms + devParamInfos.get(i).getParamName() + ",";
						}
						parms = parms + devParamInfos.get(devParamInfos.size() - 1).getParamName();
					} else {
						parms = devParamInfos.get(0).getParamName();
					}
					if (devParamInfos.size() != 1) {
						for (int i = 0; i < devParamInfos.size() - 1; i++) {
							parmsId = 	parmsId + devParamInfos.get(i).getParamId() + ",";
						}
						parmsId = 	parmsId + devParamInfos.get(devParamInfos.size() - 1).getParamId();
					} else {
						parmsId = devParamInfos.get(0).getParamId();
					}
					// These values stay in fragment fields so that the range dialog and the TAG3
					// response can act on this row later.
					dev_time = tv_devTime.getText().toString();
					dev_id = devInfos.get(position).getId();
					dev_xs = devInfos.get(position).getDevXs();
					tvis = tv_is;
					devPosition = position;
					positionId = devInfos.get(position).getId();
					RequestUri3(dev_time, dev_id, dev_xs, "");
					return;
				}
			 }
		 }	
	}
	
	/**
	 * Lists the input fields for one device row's reading parameters, each with a name, a hint
	 * showing the unit and a microphone button.
	 */
	class DevParmsAdapter extends BaseAdapter{
		private List<DevParamInfo> devParamInfos;
		private Context mContext;
		private int position1;
		private int key;
		
		public DevParmsAdapter(List<DevParamInfo> devParamInfos, int position1, Context mContext){
			super();
			this.devParamInfos = devParamInfos;
			this.mContext = mContext;
			this.position1 = position1;
			key = position1+1;
		}
		
		/**
		 * Reads the fragment-wide code: 1 shows only the first parameter, and any other value
		 * shows all of them.
		 */
		@Override
		public int getCount() {
			if(code!=1)
	         return devParamInfos.size();
			else {
				return 1;
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder m_ViewHolder;
			if (convertView == null) {
				m_ViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.devparmsinfo_item, parent, false);
				m_ViewHolder.tv_parmsUnit = (TextView) convertView.findViewById(R.id.tv_parmsUnit);
				m_ViewHolder.et_userName = (EditText) convertView.findViewById(R.id.et_userName);
				m_ViewHolder.lin_list = (LinearLayout) convertView.findViewById(R.id.lin_list);
				m_ViewHolder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
				m_ViewHolder.iat_recognize = (ImageView) convertView.findViewById(R.id.iat_recognize);
				//设置高宽,margin
				int width=MyApplication.screenWidth;
				int height=MyApplication.screenHeight;
				int lin_height=(int) (0.06690140845070422*height);
				int lin_paddind_top=(int) (0.014084507042253521*height);
				int lin_paddind_left_first=(int) (0.03125*width);
				m_ViewHolder.lin_list.setPadding(0, lin_paddind_top, 0, 0);
				m_ViewHolder.lin_item.getLayoutParams().height=lin_height;
				m_ViewHolder.lin_item.setPadding(lin_paddind_left_first, 0, 0, 0);
				m_ViewHolder.iat_recognize.getLayoutParams().height=(int) (0.04401408450704225*height);;
				m_ViewHolder.iat_recognize.getLayoutParams().width=(int) (0.0859375*width);
				m_ViewHolder.et_userName.setPadding(0, 0, lin_paddind_left_first, 0);
				convertView.setTag(m_ViewHolder);
			} else {     
				m_ViewHolder = (ViewHolder) convertView.getTag();
			}
			m_ViewHolder.tv_parmsUnit.setText(devParamInfos.get(position).getParamName());
			// The hint shows the parameter's unit in parentheses.
			m_ViewHolder.et_userName.setHint("请输入表读数 (" + devParamInfos.get(position).getParamUnit() + ")");
			// The listener is bound to this row's field, so dictated text lands in that field.
			m_ViewHolder.iat_recognize.setOnClickListener(new btnListener1(m_ViewHolder.et_userName) {
			});
			return convertView;
		}
		
		class btnListener1 implements View.OnClickListener {
			
			private EditText et_userName;
					
			public btnListener1(EditText et_usetName) {
				et_userName=et_usetName;
			}
			
			/**
			 * Points et_name at this field, then clears the field and the earlier partial results
			 * so the new dictation starts empty. setParam must run before listening starts.
			 */
			@Override
			public void onClick(View v) {
				
				isDialog=true;
				et_name=et_userName;
				et_name.setText(null);;
				mIatResults.clear();
				setParam();
				// The "iat_show" preference, true by default, selects the recognizer's own dialog;
				// otherwise listening starts directly and a non-zero return code is reported.
				boolean isShowDialog = PreferenceUtils.getBoolean(getActivity(), "iat_show", true);
				if (isShowDialog) {
					// 显示听写对话框
					mIatDialog.setListener(mRecognizerDialogListener);
					mIatDialog.show();
					Toast.makeText(getActivity(), "请开始说话...", Toast.LENGTH_SHORT).show();
				} else {
					// 不显示听写对话框
					int ret = mIat.startListening(mRecognizerListener);
					if (ret != 0) {
						Toast.makeText(getActivity(), "听写失败,错误码：" + ret,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "请开始说话...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		class ViewHolder {
			TextView tv_parmsUnit;
			EditText et_userName;
			LinearLayout lin_list,lin_item;
			ImageView iat_recognize;
		}
	}
	
	/**
	 * Views of one device row, cached as the row's tag so that recycled rows skip lookups and
	 * sizing.
	 */
	public class ViewHolder {
		TextView tv_parent,tv_save,tv_is;
		MyListview my_listview;
		ImageView img_more,img_first,img_history;
		TextView tv_devTime;
		LinearLayout linearlayout_time,linearlayout_list,lin_first_list,lin_child,lin_save_btn,lin_more_btn,lin_history;
	}
	/**
	 * Opens MyDialog on the row's time field; the listener passed in returns on every click
	 * without doing anything.
	 */
	private void showDatePicker(final TextView tv) {

		MyDialog dialog = new MyDialog(getActivity(), R.style.Dialog, tv,true, 1,new MyDialog.LeaveMyDialogListener() {
                   @Override
					public void onClick(View v) {
						switch (v.getId()) {
						default:
							return;
						}
					}
				});
		dialog.show();
	}
	/**
	 * The empty-state button and the footer button open the same add screen with request code 100,
	 * passing the joined parameter names and the selected meter; a 1001 result reloads the list in
	 * onActivityResult.
	 */
	@Override
	public void onClick(View  v){
		switch (v.getId()) {
		case R.id.lin_save_btn:
			Intent intent = new Intent(getActivity(), AddOrUpdateMeterActivity.class);
			intent.putExtra("param", parms);
			intent.putExtra("meter_id", meterInfos.get(meterPosition).getMeterId());
			intent.putExtra("eneType", meterInfos.get(meterPosition).getEneType());
			intent.putExtra("title", meterInfos.get(meterPosition).getName()+"表");
			startActivityForResult(intent, 100);
			break;
		case R.id.lin_meter_add:
			intent = new Intent(getActivity(), AddOrUpdateMeterActivity.class);
			intent.putExtra("param", parms);
			intent.putExtra("meter_id", meterInfos.get(meterPosition).getMeterId());
			intent.putExtra("eneType", meterInfos.get(meterPosition).getEneType());
			intent.putExtra("title", meterInfos.get(meterPosition).getName()+"表");
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}
	}
	/**
	 * Finds the image name for an energy type in the login_info JSON saved in preferences. The
	 * eneType list is parsed only when that key exists at the top level. The last entry whose
	 * eneType equals type wins, and "" is returned when nothing matches or parsing fails.
	 */
	public String  getPicName(String type){
		String json=PreferenceUtils.getString(getActivity(), "login_info");
		Map<?, ?> jsonToMap = JsonUtils.jsonToMap(json);
		String arg =FormatJSON.format(json, "eneType");
		List<EnergyType>  list =new ArrayList<EnergyType>();
			// The loop only tests whether the key exists; the list it parses is the same whichever
			// key matches.
			for (Object key : jsonToMap.keySet()) {
				if(key.equals("eneType")){
					try {
						Gson gson = new Gson();
						list = gson.fromJson(arg, new TypeToken<List<EnergyType>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
		String picNameString = "";
		for (EnergyType energyType : list) {
			if (energyType.getEneType().equals(type)) {
				picNameString = energyType.getImageName();
			}
		}
		return picNameString;
	}
	/**
	 * Pull refresh: updates the time given to newly inflated rows and reloads the selected meter's
	 * devices; the TAG response then ends the refresh.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		 isPullRefresh = true;
		 sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	     date_dev = sdFormat.format(new Date());
		 RequestUri2(meterInfos.get(meterPosition).getMeterId());
	}

	/**
	 * Left empty because initview turns off load-more on the list.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Created in onCreateView and destroyed in onDestroyView; setParam configures it before each
	 * start.
	 */
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	// 引擎类型
	private String mEngineType = "cloud";
	// 听写UI对话框
	private RecognizerDialog mIatDialog;
	// 给listview的子item赋值的et_name
	private EditText et_name = null;
	// 语音听写UI监听器
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		// Both recognizer listeners hand their results to printResult.
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);
		}
		
		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			// Cancels the dialog and then shows the prompt; the dialog listener ignores all other
			// error codes.
			if (error.getErrorCode() == 20006) {
				mIatDialog.cancel();
				// 提示缺少录音权限
				showPermissionDialog();
			}
		}

	};
	/**
	 * Resets and reapplies the recognizer settings before each dictation. Each preference is
	 * written right before it is read, so the values applied are the ones written here: zh_cn with
	 * a mandarin accent, 3000 ms and 2000 ms silence limits, no punctuation, and a wav recording
	 * under external storage.
	 */
	public void setParam(){
		//讯飞语音识别的参数配置
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
				mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		PreferenceUtils.setString(getActivity(), "iat_language_preference", "mandarin");
		String lag = PreferenceUtils.getString(getActivity(), "iat_language_preference");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		PreferenceUtils.setString(getActivity(), "iat_vadbos_preference", "3000") ;
		mIat.setParameter("vad_bos", PreferenceUtils.getString(getActivity(),"iat_vadbos_preference"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		PreferenceUtils.setString(getActivity(), "iat_vadeos_preference", "2000") ;
		mIat.setParameter("vad_eos", PreferenceUtils.getString(getActivity(),"iat_vadeos_preference"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		PreferenceUtils.setString(getActivity(), "iat_punc_preference", "0");
		mIat.setParameter("asr_ptt", PreferenceUtils.getString(getActivity(),"iat_punc_preference"));

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format", "wav");
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
	}
	// 听写监听器
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			Toast.makeText(getActivity(), "开始说话", Toast.LENGTH_SHORT).show();
		}

		public void onError(SpeechError error) {
			Toast.makeText(getActivity(), error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
		}

		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			Toast.makeText(getActivity(), "结束说话", Toast.LENGTH_SHORT).show();
		}

		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results, isLast);

		}

		// Shows a toast on every volume change while the user is speaking.
		public void onVolumeChanged(int volume, byte[] data) {
			Toast.makeText(getActivity(), "当前正在说话，音量大小：" + volume, Toast.LENGTH_SHORT).show();
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};
	private InitListener mInitListener = new InitListener() {

		// A non-zero init code is reported in a toast.
		public void onInit(int code) {
			if (code != 0) {
				Toast.makeText(getActivity(), "初始化失败，错误码：" + code, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private void showPermissionDialog() {
		// 提示缺少录音权限
		IOSAlertDialog alertDiaog = new IOSAlertDialog(getActivity());
		alertDiaog.builder().setTitle("提示")
				.setMessage("当前应用缺少录音权限。\n请到\"设置\"页面打开所需权限。")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
		}
	
	/**
	 * Merges streamed dictation results and, on the final one, writes a number into et_name. Each
	 * result's sn field keys its text in mIatResults, a LinkedHashMap, so the joined text follows
	 * arrival order and a repeated sn replaces its earlier text.
	 */
	private void printResult(RecognizerResult results, boolean isLast) {
		// 显示听写框中的文字,并为et_name赋值
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// Chinese numerals are converted to digits before validation.
		String resultData=StringUtils.chineseDigitsToArabic(resultBuffer.toString());
		// A merged text that is not a positive number closes the dialog and clears the field, but
		// only while isDialog is set.
		if(isContainChinese(resultData)){
			if (isLast) {
				// Only the final result is written. Text starting with 0 must start with "0.", so
				// "0.5" is accepted and "05" rejected; a lone "0" never reaches this point because
				// the check above rejects it.
				if (resultData.substring(0, 1).equals("0")) {
					// 以0开头时只接受小数
					if(resultData.substring(0, 2).equals("0.")){
						et_name.setText(resultData);  
						et_name.setSelection(et_name.getText().length());
					}else {
						Toast.makeText(getActivity(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					et_name.setText(resultData);  
					et_name.setSelection(et_name.getText().length());
				}
			}
		}else if(isDialog){
			Toast.makeText(getActivity(), "录入格式不正确，请重新录入！", Toast.LENGTH_SHORT).show();
			mIatDialog.dismiss();
			et_name.setText("");
			isDialog=false;
		}
		
	}
	
	/**
	 * Despite its name, returns true only when the whole string is a positive integer or decimal
	 * with at least one nonzero digit. For example, "12" and "0.50" pass, while "0", "0.0", "12."
	 * and "abc" fail.
	 */
	public static boolean isContainChinese(String str) {
		//字符串为正整数和正小数返回true
		Pattern p = Pattern.compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}
	
  @Override
  public void onResume() {
    super.onResume();
  }
  /**
   * Stops and frees the recognizer and closes its dialog before the view goes away.
   */
  @Override
  public void onDestroyView() {
    if (mIat != null) {
      mIat.cancel();
      mIat.destroy();
    }
    if (mIatDialog != null) {
      mIatDialog.dismiss();
    }
    super.onDestroyView();
}
/**
 * Reloads the device list when the add screen opened from onClick returns 1001; all other results
 * are ignored.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	 switch (requestCode) {
	    case 100:
	        if(resultCode==1001){
	        	RequestUri2(meterInfos.get(meterPosition).getMeterId());
	        }
	        break;
	    default:
	        break;
	    }
}

}
