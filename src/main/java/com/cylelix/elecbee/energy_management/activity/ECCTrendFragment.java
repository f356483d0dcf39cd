/*
 * Shows energy trends for the company's energy-consuming units (ECCs). It loads the ECC list,
 * turns each ECC's energy types into a tab grid, and fetches one energy type's data for a date
 * range. The data is drawn in two line charts, or replaced by placeholder panels when there is no
 * ECC or no data. Requests report back through callbacks and through `handler` messages, which
 * update the views and chain the next load: message 101 leads to `reGet`, which leads to `getEne`,
 * which leads to `drawEnMPC`. The selection is held in shared fields (`currentECCPosition`,
 * `enTypePosition`, `start`, `end`, `qType`, `ecc_id`, `cycle`), and every request and view update
 * reads them.
 */
package com.cylelix.elecbee.energy_management.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.EnergyTypeAdapter;
import com.cylelix.elecbee.bean.ChartData;
import com.cylelix.elecbee.bean.ECC;
import com.cylelix.elecbee.bean.ECCEnergyData;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.EnergyTypeInfo;
import com.cylelix.elecbee.company_center.activity.ECCParamSettingActivity;
import com.cylelix.elecbee.data_picker.WheelMain;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.fragment.BaseFragment;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.view.MyMarkerView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.DownLoadManager;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.GetDateUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ResizeViewUtil;
import com.cylelix.elecbee.util.T;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ECCTrendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Screen size is read once, when the fragment is constructed, and every proportional size in
	 * `resizeViews` and `drawEnMPC` is computed from it.
	 */
	int width = MyApplication.screenWidth, height = MyApplication.screenHeight;

	TextView startDate, endDate, no_data_content, no_data_tip,
			s_no_data_content, s_no_data_tip, history;
	RelativeLayout download_rl;
	RelativeLayout date_rl, rl, s_prl, ecc_select_rl, d_rl, s_content_rl, u_ly,
			rl1, content_rl;
	LinearLayout ly, consumption_ly, trend_ly;
	/**
	 * Index into the parallel lists `ecc_list`, `eccs` and `types`, and into the spinner.
	 */
	int currentECCPosition = 0;
	int enTypePosition = 0;
	/**
	 * `ecc_list`, `types` and `eccs` are filled together in `getECC`, so index i in each refers to
	 * the same ECC: its object, its comma-separated energy-type codes, and its display name.
	 */
	List<ECC> ecc_list = new ArrayList<ECC>();
	List<String> types = new ArrayList<String>();
	List<String> eccs = new ArrayList<String>();
	Button week, month, year, create, s_create, download;
	Spinner spinner;
	ImageView d_pull, input_icon;
	TextView input_tip;
	/**
	 * Chart series from the last `getEne` response: per-unit consumption, energy use and output,
	 * in that order. Responses append to them, so callers must call `clearHis` before each
	 * request.
	 */
	List<ChartData> s_list = new ArrayList<ChartData>();
	List<ChartData> e_list = new ArrayList<ChartData>();
	List<ChartData> o_list = new ArrayList<ChartData>();
	LineChart mLineChart, sLineChart;

	List<EnergyType> energy_list = new ArrayList<EnergyType>();
	List<EnergyTypeInfo> eTypeInfos = new ArrayList<EnergyTypeInfo>();

	HorizontalScrollView h1;

	GridView grid;

	EnergyTypeAdapter enTypeAdapter;

	/**
	 * `start` and `end` use the yyyy-MM-dd form sent to the server. `en_type` is the ECC's first
	 * type code, and `qType` is the type actually queried, which changes when a grid tab is
	 * clicked.
	 */
	String start = "", end = "", en_type = "0", qType = "0", ecc_id = "";
	String cycle = "2";
	/**
	 * Id and list size at the last spinner selection. `reGet` compares them with the current list
	 * to restore the selection after a refresh returns fewer ECCs.
	 */
	String last_eccId = "0";
	int last_size =0;

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	Resources res;

	GetDateUtils getDate;

	boolean isTypeChange = false;
	boolean isEccChange = false;
	/**
	 * Lets the first 101 message skip `reGet`, leaving the first data load to the spinner's
	 * selection callback.
	 */
	boolean isFirst = true;
	boolean isClick = false;

	Animation hide_animation;
	TextView p_unit, o_unit, s_unit, values;

	Activity activity;
	
	/**
	 * Written by the download thread and shown by message 100 on the handler's thread.
	 */
	String mesg = "";
	
	/**
	 * Set to true by the `SHOW_NO_ECC` message and to false when an ECC list arrives. When true,
	 * spinner selection, history, date confirmation and `reGet` stop requesting data, and the
	 * create buttons open ECC settings instead.
	 */
	public boolean isNoECC = false;

	WheelMain wheelMain;

	/**
	 * `activity` and `res` are assigned after `initView` and `getECC` start. They are only read
	 * later, in click handlers and request callbacks, so the order holds as long as no code in
	 * `initView` reads them directly.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecc_trend_fragment, null);
		getDate = new GetDateUtils();
		initView(view);
		getECC();
		activity = getActivity();
		hide_animation = AnimationUtils.loadAnimation(MyApplication
				.getInstance().getApplicationContext(),
				R.anim.feed_out_anim);
		res = getResources();
		return view;
	}

	/**
	 * Binds and sizes the views, sets the week range as default, and wires the spinner, the grid
	 * and the buttons. `initType` runs here so that `energy_list` is loaded before any ECC
	 * selection needs to build type tabs.
	 */
	private void initView(View view) {
		ecc_select_rl = (RelativeLayout) view.findViewById(R.id.ecc_select_rl);
		date_rl = (RelativeLayout) view.findViewById(R.id.date_rl);
		d_rl = (RelativeLayout) view.findViewById(R.id.d_rl);
		content_rl = (RelativeLayout) view.findViewById(R.id.content_rl);
		trend_ly = (LinearLayout) view.findViewById(R.id.trend_rl);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		ly = (LinearLayout) view.findViewById(R.id.ly);
		s_prl = (RelativeLayout) view.findViewById(R.id.s_prl);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		d_pull = (ImageView) view.findViewById(R.id.d_pull);
		input_icon = (ImageView) view.findViewById(R.id.input_icon);
		input_tip = (TextView) view.findViewById(R.id.input_tip);
		startDate = (TextView) view.findViewById(R.id.start_date);
		endDate = (TextView) view.findViewById(R.id.end_date);
		no_data_content = (TextView) view.findViewById(R.id.no_data_content);
		no_data_tip = (TextView) view.findViewById(R.id.no_data_tip);
		create = (Button) view.findViewById(R.id.create);
		week = (Button) view.findViewById(R.id.week);
		month = (Button) view.findViewById(R.id.month);
		year = (Button) view.findViewById(R.id.year);
		h1 = (HorizontalScrollView) view.findViewById(R.id.h1);
		grid = (GridView) view.findViewById(R.id.grid);
		consumption_ly = (LinearLayout) view
				.findViewById(R.id.consumption_rl);
		s_content_rl = (RelativeLayout) view.findViewById(R.id.s_content_rl);
		rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
		s_no_data_content = (TextView) view
				.findViewById(R.id.s_no_data_content);
		s_no_data_tip = (TextView) view.findViewById(R.id.s_no_data_tip);
		s_create = (Button) view.findViewById(R.id.s_create);
		u_ly = (RelativeLayout) view.findViewById(R.id.u_ly);
		mLineChart = (LineChart) view.findViewById(R.id.line);
		sLineChart = (LineChart) view.findViewById(R.id.s_line);
		values = (TextView) view.findViewById(R.id.values);
		p_unit = (TextView) view.findViewById(R.id.p_unit);
		o_unit = (TextView) view.findViewById(R.id.o_unit);
		s_unit = (TextView) view.findViewById(R.id.s_unit);
		download_rl = (RelativeLayout) view.findViewById(R.id.down_rl);
		download = (Button) view.findViewById(R.id.download);
		// The history button belongs to `MainActivity`, not to this layout, so the fragment
		// depends on `MainActivity.currentActivity` being set when it is created.
		history = MainActivity.currentActivity.ecc_history;
		resizeViews();

		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		year.setOnClickListener(this);
		download.setOnClickListener(this);
		create.setOnClickListener(this);
		s_create.setOnClickListener(this);
		// The default range runs from the start of the current week to today, and it matches the
		// week button.
		getWeekTime();

		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.ecc_spinner_item, eccs);
		spinner.setAdapter(adapter);
		spinner.setGravity(Gravity.RIGHT);
		d_pull.setOnClickListener(this);

		// Selecting an ECC resets everything tied to the previous ECC: type position, series, tab
		// infos and adapter state. It then queries the ECC's first type. `isEccChange` makes the
		// next `getType` rebuild the tabs from this ECC's types.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isNoECC){
					currentECCPosition = position;
					enTypePosition = 0;
					en_type = "";
					// `en_type` is cleared first because `getFirstType` returns the field
					// unchanged when the ECC has no type codes. An empty result then routes to
					// `setNoEccData` instead of a request.
					en_type = getFirstType(position);
					ecc_id = ecc_list.get(position).getId() + "";
					isTypeChange = false;
					isEccChange = true;
					cycle = ecc_list.get(position).getCycle();
					clearHis();
					eTypeInfos.clear();
					if (enTypeAdapter != null) {
						enTypeAdapter.maps.clear();
					}
					enTypeAdapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(en_type)) {
						qType = en_type;
						getEne();
					} else {
						setNoEccData();
					}
					// These values are recorded after each selection so that `reGet` can tell
					// whether a later ECC list shrank and which id was selected.
					last_eccId = ecc_id;
					last_size = ecc_list.size();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		input_icon.setOnClickListener(this);
		input_tip.setOnClickListener(this);

		enTypeAdapter = new EnergyTypeAdapter(MyApplication.getInstance()
				.getApplicationContext(), eTypeInfos);
		grid.setAdapter(enTypeAdapter);

		initType();

		// Clicking a type tab turns the previously highlighted tab's text white, highlights the
		// clicked one, and reloads with that tab's type code as `qType`. `getChildAt` uses the
		// stored position as a child index in the grid.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) (grid.getChildAt(enTypePosition)
						.findViewById(R.id.type_name)))
						.setTextColor(Color.WHITE);

				qType = eTypeInfos.get(position).getEnType();
				isTypeChange = true;
				enTypePosition = position;
				TextView current_tx = (TextView) view
						.findViewById(R.id.type_name);
				current_tx.setTextColor(res.getColor(R.color.title));
				
				reGet();
			}
		});

		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// History opens only when at least one ECC exists.
				if(!isNoECC){
					jumpToHistory();
				}
			}
		});
	}

	/**
	 * The week range runs from `getStartOfWeek` to today. The displayed labels are converted by
	 * `getTimeFormat`.
	 */
	private void getWeekTime() {
		start = getDate.getStartOfWeek();
		end = getDate.getToday();
		startDate.setText(getTimeFormat(start));
		endDate.setText(getTimeFormat(end));
	}

	/**
	 * Splits a yyyy-MM-dd string on '-' and appends 年, 月 and 日 to the three parts. The input needs
	 * at least three dash-separated parts or the array access throws. `downloadReport` and the
	 * date dialog reverse this by replacing the suffixes with dashes again.
	 */
	private CharSequence getTimeFormat(String time) {
		String[] date = time.split("-");
		return date[0] + "年" + date[1] + "月" + date[2] + "日";
	}

	private void getMonthTime() {
		start = getDate.getStartOfMonth();
		end = getDate.getToday();
		startDate.setText(getTimeFormat(start));
		endDate.setText(getTimeFormat(end));
	}

	/**
	 * 清空历史数据
	 */
	private void clearHis() {
		s_list.clear();
		e_list.clear();
		o_list.clear();
	}

	/**
	 * Returns the lexicographically smallest code from the ECC's comma-separated type list and
	 * also stores it in `en_type`. For "3,1,6" the sorted list is ["1","3","6"], so the result is
	 * "1". Because the sort compares strings, "10" would come before "2".
	 */
	private String getFirstType(int position) {
		String type = types.get(position);
		String[] arr = null;
		if (!TextUtils.isEmpty(type)) {
			if (type.contains(",")) {
				arr = type.split(",");
				List<String> list = Arrays.asList(arr);
				// `Arrays.asList` is backed by `arr`, so sorting it in place works even though the
				// list has a fixed size.
				Collections.sort(list);
				en_type = list.get(0);
			} else {
				en_type = type;
			}
		}
		return en_type;
	}

	/**
	 * Requests the series for the current ECC, type, cycle and date range. On success it appends
	 * to the three lists and draws both charts. On status false or a request error it shows the
	 * no-data panels.
	 */
	private void getEne() {

		Map<String, Object> params = APIAuthorUtil.getParams(activity
				.getApplicationContext());
		params.put("startTime", start);
		params.put("endTime", end);
		params.put("eneType", qType);
		params.put("eccId", ecc_id);
		params.put("cycle", cycle);
		IRequest.get(Constants.TAG,
				"http://203.0.113.10:8080/dmf/eneManageAction/queryEccDataByDate.do", params,
				new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						try {
							JSONObject object = new JSONObject(json);
							boolean status = object.getBoolean("status");
							// With status true, the response must contain `simpleEnergyList`,
							// `energyList`, `outPutList`, `avg`, `max` and `min`. A missing key
							// throws `JSONException`, which is only logged.
							if (status) {
								// 获取简单的趋势图
								JSONArray s_array = object.getJSONArray("simpleEnergyList");
								for (int i = 0; i < s_array.length(); i++) {
									JSONObject obj = s_array.getJSONObject(i);
									ChartData s_data = new ChartData();
									s_data.setName(obj.getString("name"));
									s_data.setValue(obj.getDouble("value"));
									s_list.add(s_data);
								}
								JSONArray e_array = object
										.getJSONArray("energyList");
								JSONArray o_array = object
										.getJSONArray("outPutList");
								// `avg`, `max` and `min` are kept in the `data` field.
								data = new ECCEnergyData();
								data.setAvg(object.getDouble("avg"));
								data.setMax(object.getDouble("max"));
								data.setMin(object.getDouble("min"));
								// 获取详细的趋势图
								for (int i = 0; i < e_array.length(); i++) {
									JSONObject obj = e_array.getJSONObject(i);
									ChartData e_data = new ChartData();
									e_data.setName(obj.getString("name"));
									e_data.setValue(obj.getDouble("value"));
									e_list.add(e_data);
								}
								// 获取输出
								for (int i = 0; i < o_array.length(); i++) {
									JSONObject obj = o_array.getJSONObject(i);
									ChartData o_data = new ChartData();
									o_data.setName(obj.getString("name"));
									o_data.setValue(obj.getDouble("value"));
									o_list.add(o_data);
								}

								// Drawing runs directly in the request callback, so the callback
								// must be delivered on the UI thread for these view changes.
								drawEnMPC();
							} else {
								// The no-data state goes through the handler so that `getType`
								// rebuilds the tabs before the placeholder panels are shown.
								handler.sendEmptyMessage(SHOW_NO_ECC_DATA);
							}
							if(refresh != null){
								refresh.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void requestError(Object tag, VolleyError e) {
						setNoEccData();
					}
				});

	}

	ArrayAdapter<String> adapter;

	/**
	 * Rebuilds the type tabs when the ECC changed or none exist, then sets the unit labels from
	 * the selected tab. For example, product unit "t" with energy unit "kWh" gives "单位：t/kWh".
	 * There must be more than `enTypePosition` infos, so the ECC needs at least one type that
	 * `getEnUnit` can resolve.
	 */
	private void getType() {
		ECC ecc = ecc_list.get(currentECCPosition);
		// `getEnUnit` only appends, so the callers clear `eTypeInfos` before this rebuild: the
		// spinner listener and `refresh`.
		if (isEccChange || eTypeInfos.size() == 0) {
			getEnUnit(ecc.getEneType());
			isEccChange = false;
		}
		String unit = eTypeInfos.get(enTypePosition).getUnit();
		o_unit.setText("能耗：" + unit);
		s_unit.setText("单位：" + ecc.getProductUnit() + "/" + unit);
		// One column per type keeps all tabs in a single row inside the horizontal scroll view
		// `h1`.
		grid.setNumColumns(eTypeInfos.size());
		grid.setHorizontalSpacing(1);
		enTypeAdapter.notifyDataSetChanged();
		ResizeViewUtil.setGridViewWidth(grid);
	}

	/**
	 * Switches the trend area from the placeholder panels to the charts, then fills the tabs and
	 * both charts. `getType` runs before the charts so that `eTypeInfos` holds the units the
	 * marker listeners read.
	 */
	private void drawEnMPC() {
		trend_ly.setBackgroundDrawable(res.getDrawable(
				R.drawable.mp_bg));
		content_rl.setVisibility(View.GONE);
		s_content_rl.setVisibility(View.GONE);
		mLineChart.setVisibility(View.VISIBLE);
		sLineChart.setVisibility(View.VISIBLE);
		s_unit.setVisibility(View.VISIBLE);
		u_ly.setVisibility(View.VISIBLE);
		h1.setVisibility(View.VISIBLE);
		values.setVisibility(View.VISIBLE);
		download_rl.setVisibility(View.VISIBLE);
		// Proportional heights: with a width of 640 px, the chart is 0.546875 × 640 = 350 px and
		// the trend block is 0.78125 × 640 = 500 px.
		mLineChart.getLayoutParams().height = (int) (0.546875 * width);
		trend_ly.getLayoutParams().height = (int) (0.78125 * width);
		getType();
		mLine();
		sLine();
	}

	/**
	 * Draws the per-unit consumption series from `s_list` with fixed styling and no drag or zoom.
	 */
	private void sLine() {
		sLineChart.setBackgroundColor(Color.parseColor("#606374"));
		sLineChart.setDescription("");

		XAxis xAxis = sLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.LTGRAY);
		xAxis.setSpaceBetweenLabels(1);

		YAxis ly = sLineChart.getAxisLeft();
		ly.setTextColor(Color.WHITE);

		YAxis ry = sLineChart.getAxisRight();
		ry.setTextColor(Color.WHITE);

		sLineChart.setDrawGridBackground(false);
		sLineChart.getLegend().setEnabled(false);
		sLineChart.setDragEnabled(false);
		sLineChart.setScaleEnabled(false);

		// add data
		ArrayList<String> xValues = new ArrayList<String>();
		// Only the first and last points get x labels and the rest are blank. With 7 points the
		// labels are name, five blanks, name.
		for (int i = 0; i < s_list.size(); i++) {
			if (i == 0 || i == s_list.size() - 1) {
				xValues.add(s_list.get(i).getName());
			} else {
				xValues.add("");
			}
		}

		ArrayList<Entry> yValues = new ArrayList<Entry>();

		for (int i = 0; i < s_list.size(); i++) {
			yValues.add(new Entry((float) s_list.get(i).getValue(), i));
		}

		// create a dataset and give it a type

		LineDataSet dataSet = new LineDataSet(yValues, "单耗");// create a dataset
		dataSet.setLineWidth(1.5f);
		dataSet.setCircleSize(3.0f);
		dataSet.setColor(Color.parseColor("#70b4ff"));
		dataSet.setCircleColor(Color.parseColor("#70b4ff"));
		dataSet.setCircleColorHole(Color.parseColor("#70b4ff"));
		dataSet.setDrawValues(false);// whether draw values
		dataSet.setHighLightColor(Color.TRANSPARENT);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataSet);

		LineData lineData = new LineData(xValues, dataSets);
		sLineChart.setData(lineData);
		sLineChart.animateX(1000);// Animate
		// The marker shows the tapped point's date, value and product/energy unit. The highlight
		// is cleared 3000 ms later through `handler`.
		final MyMarkerView view = new MyMarkerView(activity, R.layout.tv, 0);
		sLineChart.setMarkerView(view);
		sLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// The entry's x index equals its position in `s_list`, because entries were
				// created with index i.
				ChartData s_data = s_list.get(e.getXIndex());
				String value = s_data.getName() + "\n" + "单耗:"
						+ s_data.getValue()
						+ ecc_list.get(currentECCPosition).getProductUnit()
						+ "/" + eTypeInfos.get(enTypePosition).getUnit();
				// The last point of a series with more than one point gets x offset 1; every other
				// point gets 10.
				if (e.getXIndex() == s_list.size() - 1 && s_list.size() > 1) {
					view.setXoffset(1);
				} else {
					view.setXoffset(10);
				}
				view.setContent(value, 1);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sLineChart.highlightTouch(null);
					}
				}, 3000);
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	/**
	 * Draws the energy series from `e_list`. The x labels also come from `e_list`, showing only
	 * the first and last names, as in `sLine`.
	 */
	private void mLine() {
		mLineChart.setBackgroundColor(Color.parseColor("#606374"));
		mLineChart.setDescription("");
		mLineChart.setDrawGridBackground(false);

		mLineChart.getLegend().setEnabled(false);
		mLineChart.setDragEnabled(false);
		mLineChart.setScaleEnabled(false);

		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.LTGRAY);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setTextSize(8f);

		YAxis ly = mLineChart.getAxisLeft();
		ly.setTextColor(Color.WHITE);
		ly.setGridColor(Color.parseColor("#606374"));

		YAxis ry = mLineChart.getAxisRight();
		ry.setTextColor(Color.WHITE);

		// add data
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < e_list.size(); i++) {
			if (i == 0 || i == e_list.size() - 1) {
				xValues.add(e_list.get(i).getName());
			} else {
				xValues.add("");
			}
		}

		ArrayList<Entry> yValues = new ArrayList<Entry>();
		// The output entries use the same indexes as the energy entries, so both series share the
		// x labels built from `e_list`.
		for (int i = 0; i < o_list.size(); i++) {
			yValues.add(new Entry((float) o_list.get(i).getValue(), i));
		}

		ArrayList<Entry> yValues1 = new ArrayList<Entry>();
		for (int i = 0; i < e_list.size(); i++) {
			yValues1.add(new Entry((float) e_list.get(i).getValue(), i));
		}

		// create a dataset and give it a type
		LineDataSet dataSet = new LineDataSet(yValues, "产量");// create a dataset
		LineDataSet dataSet1 = new LineDataSet(yValues1, "能耗");
		dataSet.setLineWidth(1.5f);
		dataSet.setCircleSize(3.0f);
		dataSet.setColor(Color.parseColor("#ffd705"));
		dataSet.setCircleColor(Color.parseColor("#ffd705"));
		dataSet.setCircleColorHole(Color.parseColor("#ffd705"));

		dataSet1.setLineWidth(1.5f);
		dataSet1.setCircleSize(3.0f);
		dataSet1.setColor(Color.parseColor("#68b7ad"));
		dataSet1.setCircleColor(Color.parseColor("#68b7ad"));
		dataSet1.setCircleColorHole(Color.parseColor("#68b7ad"));
		dataSet.setDrawValues(false);// whether draw values
		dataSet1.setDrawValues(false);
		dataSet.setHighLightColor(Color.TRANSPARENT);
		dataSet1.setHighLightColor(Color.TRANSPARENT);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(dataSet1);

		// create a data object with the datasets
		LineData lineData = new LineData(xValues, dataSets);

		// set data
		mLineChart.setData(lineData);

		mLineChart.animateX(1500);// Animate
		// The tap marker shows only the energy value with the selected type's unit, read from
		// `e_list` at the entry's x index.
		final MyMarkerView view = new MyMarkerView(activity, R.layout.tv, 1);
		mLineChart.setMarkerView(view);
		mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				ChartData t_data = e_list.get(e.getXIndex());
				String value = "能耗:" + t_data.getValue()
						+ eTypeInfos.get(enTypePosition).getUnit();
				if (e.getXIndex() == e_list.size() - 1 && e_list.size() > 1) {
					view.setXoffset(1);
				} else {
					view.setXoffset(10);
				}
				view.setContent(value, 0);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mLineChart.highlightTouch(null);
					}
				}, 3000);
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	ECCEnergyData data;

	/**
	 * Sizes views as fractions of the screen. With a width of 640 px, `padding` is 0.0234375 × 640
	 * = 15 px. With a height of 1136 px, `top` is 0.017605633802816902 × 1136 = 20 px, so
	 * `date_rl` gets 40 px vertical padding.
	 */
	private void resizeViews() {
		int padding = (int) (0.0234375 * width), top = (int) (0.017605633802816902 * height);
		input_icon.getLayoutParams().width = (int) (0.046875 * width);
		input_icon.getLayoutParams().height = (int) (0.046875 * width);
		ecc_select_rl.getLayoutParams().height = (int) (0.061619718309859156 * height);
		date_rl.getLayoutParams().height = (int) (0.15845070422535212 * height);
		trend_ly.getLayoutParams().height = (int) (1.04375 * width);
		u_ly.getLayoutParams().height = (int) (0.09375 * width);
		create.getLayoutParams().width = (int) (0.296875 * width);
		create.getLayoutParams().height = (int) (0.078125 * width);
		s_create.getLayoutParams().width = (int) (0.296875 * width);
		s_create.getLayoutParams().height = (int) (0.09375 * width);
		values.getLayoutParams().height = (int) (0.046875 * width);
		week.getLayoutParams().width = (int) (0.1953125 * width);
		week.getLayoutParams().height = (int) (0.075 * width);
		month.getLayoutParams().width = (int) (0.1953125 * width);
		month.getLayoutParams().height = (int) (0.075 * width);
		year.getLayoutParams().width = (int) (0.1953125 * width);
		year.getLayoutParams().height = (int) (0.075 * width);
		download_rl.getLayoutParams().height = (int) (0.234375 * width);
		download.getLayoutParams().width = (int) (0.2578125 * width);
		download.getLayoutParams().height = (int) (0.1015625 * width);

		trend_ly.setPadding(padding, top, padding, 0);
		date_rl.setPadding(0, top * 2, 0, top * 2);
		s_prl.setPadding(0, 0, padding * 3, 0);
		input_tip.setPadding(0, 0, padding / 2, 0);
		rl1.setPadding(0, 0, padding, 0);
		ecc_select_rl.setPadding(padding, 0, padding, 0);
		grid.setPadding(padding, padding, padding, padding);
		content_rl.getLayoutParams().height = (int) (0.5625 * width);
		content_rl.setPadding(0, top * 8, 0, top * 2);
		s_content_rl.setPadding(0, top * 2, 0, top * 4);
		mLineChart.setPadding(padding, 0, padding, 0);
		endDate.setPadding(0, 0, 0, 0);

	}

	/**
	 * Dispatches clicks for the create buttons, the range buttons, the date fields, the rank
	 * entry, the spinner arrow and the download button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create:
		case R.id.s_create:
			// With ECCs, the button triggers the main activity's `checkReading` button. Without
			// ECCs, it opens ECC parameter settings with type 0.
			if(!isNoECC){
				MainActivity.currentActivity.checkReading.performClick();
			}else{
				Intent intent = new Intent(activity,
						ECCParamSettingActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
			break;
		// Each range button highlights itself, resets the other two, sets `start`..`end`, and
		// reloads. The month and year cases follow the same pattern.
		case R.id.week:

			week.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_selected));
			month.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));
			year.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));
			getWeekTime();
			reGet();

			break;
		case R.id.month:
			month.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_selected));
			week.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));
			year.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));
			getMonthTime();
			reGet();

			break;
		case R.id.year:
			year.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_selected));
			week.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));
			month.setBackgroundDrawable(res
					.getDrawable(R.drawable.dev_allhistory_normal));

			getYearTime();
			reGet();

			break;
		// Code 0 edits `start` and code 1 edits `end`. The dialog's confirm handler writes the
		// chosen value back.
		case R.id.start_date:
			showDatePicker(startDate, 0);
			break;
		case R.id.end_date:
			showDatePicker(endDate, 1);
			break;
		// Opens the ranking screen with the current range and the selected type code.
		case R.id.input_tip:
		case R.id.input_icon:
			Intent intent = new Intent(activity,
					EnergyConsumptionRankActivity.class);
			intent.putExtra("startTime", start);
			intent.putExtra("endTime", end);
			intent.putExtra("eneType", qType);
			startActivity(intent);
			break;
		case R.id.d_pull:
			spinner.performClick();
			break;
		case R.id.download:
			downloadReport();
			break;
		default:
			break;
		}
	}

	/**
	 * The year range runs from `getStartOfYear` to today.
	 */
	private void getYearTime() {
		start = getDate.getStartOfYear();
		end = getDate.getToday();
		startDate.setText(getTimeFormat(start));
		endDate.setText(getTimeFormat(end));
	}

	//下载报告
	private void downloadReport() {
		// The displayed labels are turned back into yyyy-MM-dd, so any date picked in the dialog
		// is used even if it has not been confirmed into `start` or `end` yet.
		start = startDate.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
		end = endDate.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");

		// 签名
		String eq = "=";
		String amp = "&";
		String params = "";
		String author = "";
		// The timestamp goes both into the encrypted signature, together with `userCode`, and in
		// plain form as `timesTamp`, so that the server can check one against the other.
		String time = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		
		try {
			// Any failure here, such as an encryption error, a missing ECC or type at the current
			// positions, or an encoding error, shows the failure toast and starts no download.
			author = "signature"
					+ eq
					+ AESOperator.encrypt(time
							+ "-"
							+ PreferenceUtils.getString(activity,
									"userCode")) + amp + "timesTamp" + eq + time
					+ amp + "userCode" + eq
					+ PreferenceUtils.getString(activity, "userCode");
			// params is assigned only after the whole string is built. If anything above throws,
			// the download is not started.
			params = "?" + author + amp + "startTime" + eq + start + amp
					+ "endTime" + eq + end + amp 
					+ "eccId" + eq + ecc_id + "&cycle" + eq 
					+ ecc_list.get(currentECCPosition).getCycle() + amp
					+ "eccName" + eq + URLEncoder.encode(eccs.get(currentECCPosition), "UTF-8") + amp
					+ "eneType" + eq + eTypeInfos.get(enTypePosition).getEnType();
			
		} catch (Exception e1) {
			e1.printStackTrace();
			T.show(activity, res.getString(R.string.download_fail), 1);
			return;
		}
		// The file is saved under the user's folder, and its name is built from the ECC name and
		// the two displayed dates.
		final String url = "http://203.0.113.10:8080/dmf/eneManageAction/exportExcel.do" + params;
		final String filePath = MyApplication.SAVE_FILE_PATH + File.separator
				+ PreferenceUtils.getString(getActivity(), "userId");
		final String fileName = res.getString(R.string.ecc_trend) + "("
				+ eccs.get(currentECCPosition) + ")"
				+ startDate.getText().toString() + "至"
				+ endDate.getText().toString();
		
		// The download blocks, so it runs on a new thread. The result text goes into `mesg`, and
		// message 100 shows it on the handler's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(
							url, handler,
							fileName,
							filePath);
					if (file != null) {
						mesg = res
								.getString(R.string.download_success);
					} else {
						mesg = res
								.getString(R.string.download_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mesg = res
							.getString(R.string.download_fail);
				}
				// Sent in every outcome, so exactly one toast follows each started download.
				handler.sendEmptyMessage(100);
			}
		}).start();
		

	}

	/**
	 * Message codes for `handler`. 100 (download result) and 101 (ECC list loaded) are used as
	 * literals.
	 */
	static final int SHOW_NO_ECC_DATA = 0;
	static final int SHOW_NO_ECC = 1;

	/**
	 * Created without an explicit `Looper`, so messages run on the looper of the thread that
	 * constructs the fragment. Views are changed here on that basis.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Data request returned status false. The type tabs are still rebuilt so that the user
			// can switch type while the placeholder is shown.
			case SHOW_NO_ECC_DATA:
				if (history != null) {
					history.setVisibility(View.GONE);
				}
				getType();
				setNoEccData();
				break;
			// No ECC exists. The tabs are hidden and a single placeholder name is put into the
			// spinner so that it is not empty; this add is skipped if `eccs` already has entries.
			case SHOW_NO_ECC:
				h1.setVisibility(View.GONE);
				if (history != null) {
					history.setVisibility(View.GONE);
				}
				setNoEcc();
				isNoECC = true;
				if(eccs.size() == 0){
					eccs.add("暂无用能单元");
				}
				adapter.notifyDataSetChanged();
				break;
			// Shows the download outcome written by the worker thread.
			case 100:
				T.show(activity, mesg, 1);
				break;
			// The ECC list changed. After the first load, `reGet` reloads data for the kept or
			// restored selection.
			case 101:
				adapter.notifyDataSetChanged();
				if(isFirst){
					isFirst = false;
				}else{
					reGet();
				}
				
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 获取用能单元
	 */
	private void getECC() {
		// ecc_list, eccs and types are cleared only when a new list arrives, so a failed request
		// keeps the loaded list.
		Map<String, Object> params = APIAuthorUtil.getParams(getActivity()
				.getApplicationContext());
		// Fetches the company's ECC list and rebuilds `ecc_list`, `eccs` and `types` together,
		// then signals 101 if any ECC exists or `SHOW_NO_ECC` if none does.
		IRequest.get(Constants.TAG,
				"http://203.0.113.10:8080/dmf/appEntCenterAction/queryEccInfo.do", params,
				new RequestListener() {

					@Override
					public void requestSuccess(Object tag, String json) {
						// Clearing here, and not before the request, means a failed request keeps
						// the old list.
						ecc_list.clear();
						eccs.clear();
						types.clear();
						JSONArray array = FormatJSON.format(json,
								"rows", true);
						// A row with a missing or mistyped field throws before any of the three
						// adds, so it is skipped in all three lists and they stay aligned.
						for (int i = 0; i < array.length(); i++) {
							try {
								JSONObject obj = array.getJSONObject(i);
								ECC ecc = new ECC();
								ecc.setId(obj.getInt("id"));
								ecc.setCycle(obj.getString("cycle"));
								ecc.setEccName(obj.getString("eccName"));
								ecc.setEneType(obj.getString("eneType"));
								ecc.setEneTypeName(obj.getString("eneTypeName"));
								ecc.setProductUnit(obj.getString("productUnit"));
								ecc.setRemark(obj.getString("remark"));
								ecc_list.add(ecc);
								types.add(obj.getString("eneType"));
								eccs.add(ecc.getEccName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (ecc_list.size() != 0) {
							isNoECC = false;
							handler.sendEmptyMessage(101);
						} else {
							handler.sendEmptyMessage(SHOW_NO_ECC);
						}
						if(refresh != null){
							refresh.onRefreshComplete();
						}
					}

					// On error the current list decides the outcome: 101 if any ECC is already
					// loaded, otherwise `SHOW_NO_ECC`.
					@Override
					public void requestError(Object tag, VolleyError e) {
						if(refresh != null){
							refresh.onRefreshComplete();
						}
						if (ecc_list.size() != 0) {
							isNoECC = false;
							handler.sendEmptyMessage(101);
						} else {
							handler.sendEmptyMessage(SHOW_NO_ECC);
						}
					}
				});
	}

	/**
	 * Placeholder for having no ECC at all. It hides the main chart, the unit row and download,
	 * and shows texts asking the user to set up an ECC.
	 */
	private void setNoEcc() {
		mLineChart.setVisibility(View.GONE);
		values.setVisibility(View.GONE);
		trend_ly.setBackgroundDrawable(res.getDrawable(
				R.drawable.ecc_trend_no_data));
		content_rl.setVisibility(View.VISIBLE);
		trend_ly.getLayoutParams().height = (int) (1.04375 * width);
		no_data_content.setText(R.string.no_ecc_data_tip);
		no_data_tip.setVisibility(View.GONE);
		no_data_tip.setText(R.string.s_ecc_input_tip);
		s_no_data_content.setText(R.string.s_no_ecc_data_tip);
		s_no_data_tip.setText(R.string.s_ecc_input_tip);
		create.setText(R.string.s_input_data_tip);
		s_create.setText(R.string.s_input_data_tip);
		s_unit.setVisibility(View.GONE);
		u_ly.setVisibility(View.GONE);
		download_rl.setVisibility(View.GONE);
	}

	/**
	 * Placeholder for an ECC with no data in the range. It keeps the type tabs visible so that
	 * another type can be chosen, and hides both charts.
	 */
	private void setNoEccData() {

		mLineChart.setVisibility(View.GONE);
		sLineChart.setVisibility(View.GONE);
		values.setVisibility(View.GONE);
		h1.setVisibility(View.VISIBLE);
		trend_ly.setBackgroundDrawable(res.getDrawable(
				R.drawable.ecc_trend_no_data));
		trend_ly.getLayoutParams().height = (int) (1.04375 * width);
		content_rl.setVisibility(View.VISIBLE);
		s_content_rl.setVisibility(View.VISIBLE);
		no_data_content.setText(R.string.no_ecc_data);
		no_data_tip.setVisibility(View.VISIBLE);
		no_data_tip.setText(R.string.ecc_input_tip);
		s_no_data_content.setText(R.string.no_ecc_data_tip);
		s_no_data_tip.setText(R.string.ecc_input_tip);
		create.setText(R.string.input_data_tip);
		s_create.setText(R.string.input_data_tip);
		s_unit.setVisibility(View.GONE);
		u_ly.setVisibility(View.GONE);
		download_rl.setVisibility(View.GONE);
	}

	/**
	 * Appends one tab info per code in the comma-separated `type`, in sorted code order, which is
	 * the order the grid positions use. Code "6" becomes a fixed entry named 综合 with unit "tce".
	 * Other codes are matched against `energy_list`, and codes it lacks add nothing. An empty or
	 * null `type` adds nothing.
	 */
	private void getEnUnit(String type) {
		String[] arr = null;
		if (!TextUtils.isEmpty(type) && type.contains(",")) {
			arr = type.split(",");
		} else if (!TextUtils.isEmpty(type)) {
			arr = new String[] { type };
		}

		if (arr != null) {
			List<String> ll = Arrays.asList(arr);
			Collections.sort(ll);

			if (ll.size() > 0) {
				for (int idx = 0; idx < ll.size(); idx++) {
					if ("6".equals(ll.get(idx))) {
						EnergyTypeInfo info = new EnergyTypeInfo();
						info.setPicName("multiple.png");
						info.setTypeName("综合");
						info.setUnit("tce");
						info.setEnType("6");
						eTypeInfos.add(info);
					} else {
						for (int i = 0; i < energy_list.size(); i++) {

							EnergyType type_info = energy_list.get(i);
							if (type_info.getEneType().equals(ll.get(idx))) {
								EnergyTypeInfo info = new EnergyTypeInfo();
								info.setPicName(type_info.getImageName());
								info.setTypeName(type_info.getEneTypeName());
								info.setUnit(type_info.getUnitName());
								info.setEnType(type_info.getEneType());
								eTypeInfos.add(info);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the energy-type catalogue from the "eneType" entry of the stored `login_info` JSON. If
	 * parsing fails, `energy_list` stays as it was, so only code "6" can produce tabs.
	 */
	private void initType() {
		String json = PreferenceUtils.getString(MyApplication.getInstance()
				.getApplicationContext(), "login_info");
		Map<?, ?> values = JsonUtils.jsonToMap(json);
		for (Object o : values.keySet()) {
			if (o.equals("eneType")) {
				try {
					energy_list = new Gson().fromJson(
							values.get("eneType").toString(),
							new TypeToken<List<EnergyType>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	PullToRefreshBase<ScrollView> scrollView;
	PullToRefreshBase<ScrollView> refresh;

	/**
	 * Reloads the ECC list, which replaces the old one when it arrives. The 101 message then
	 * reloads data for the restored selection.
	 */
	public void refresh(PullToRefreshScrollView refresh) {
		this.refresh = refresh;
		// Cleared so that the next `getType` rebuilds the tabs from the reloaded ECC.
		eTypeInfos.clear();
		isRefresh = true;
		getECC();
		
	}

	boolean isRefresh = false;

	/**
	 * Reloads data for the current selection. If the ECC list shrank since the last selection, the
	 * last selected id is looked up again, with a fallback to position 0, and the spinner
	 * selection reloads its data. With no ECC, the ECC list itself is reloaded.
	 */
	private void reGet() {
		// `isChange` marks that the spinner path already starts the request. In that case `getEne`
		// is skipped here, so only one request is made.
		boolean contains = false, isChange = false;
		if(!isNoECC){
			clearHis();
			// Example: `last_size` is 3, the new list has 2 ECCs, and the last id "7" is at index
			// 1, so position 1 is kept. If the id is gone, position 0 is used. When the list did
			// not shrink, the current position is kept as it is.
			if(last_size > ecc_list.size()){
				for (int i = 0; i < ecc_list.size(); i++) {
					ECC ecc = ecc_list.get(i);
					if(last_eccId.equals(ecc.getId()+"")){
						currentECCPosition = i;
						contains = true;
					} 
				}
				if(!contains){
					currentECCPosition = 0;
				} 
				isChange = true;
				last_size = ecc_list.size();
				// `setSelection` with the already-selected position fires no selection callback,
				// so the listener is called directly to reset the state and fetch.
				if (spinner.getSelectedItemPosition() == currentECCPosition) {
					spinner.getOnItemSelectedListener().onItemSelected(spinner, null,
							currentECCPosition, currentECCPosition);
				} else {
					spinner.setSelection(currentECCPosition);
				}
			}
			ecc_id = ecc_list.get(currentECCPosition).getId() + "";
			cycle = ecc_list.get(currentECCPosition).getCycle();
			if(!isChange){
				getEne();
			}
		} else {
			// With no ECC, a reload means trying to fetch the ECC list again.
			getECC();
		}

	}

	/**
	 * Opens the date dialog on the given label. On confirm, `code` picks whether `start` (0) or
	 * `end` (1) is taken from the label the dialog updated, and data is reloaded. Without ECCs,
	 * the confirm does nothing.
	 */
	private void showDatePicker(final TextView tv, final int code) {

		MyDialog dialog = new MyDialog(getActivity(), R.style.Dialog, tv,
				false, 0, new MyDialog.LeaveMyDialogListener() {
					
					@Override
					public void onClick(View view) {
						if(!isNoECC){
							switch (view.getId()) {
							case R.id.tv_confirm:
								switch (code) {
								case 0:
									start = tv.getText().toString().replace("年", "-")
									.replace("月", "-").replace("日", "");
									reGet();
									break;
								case 1:
									end = tv.getText().toString().replace("年", "-")
									.replace("月", "-").replace("日", "");
									reGet();
									break;
								default:
									break;
								}
								break;
						
							default:
								break;
							}
						}
						
					}
				});
		dialog.show();

	}

	/**
	 * Returns 1, -1 or 0 as `date1` is after, before or equal to `date2`, both in yyyy-MM-dd. A
	 * parse failure also returns 0.
	 */
	private int compare_date(String date1, String date2) {

		try {
			Date dt1 = format.parse(date1);
			Date dt2 = format.parse(date2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Opens ECC history with the full ECC list and the ECC names, cast to `Serializable`.
	 */
	private void jumpToHistory() {
		Intent intent = new Intent(getActivity(), ECCHistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("eccs",(Serializable) ecc_list);
		bundle.putSerializable("eneTypeName",(Serializable) eccs);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Stores the pull-to-refresh scroll container given by the host.
	 */
	public void setScroll(PullToRefreshScrollView s){
		scrollView = s;
	}

}
