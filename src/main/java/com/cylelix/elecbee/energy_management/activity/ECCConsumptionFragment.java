/*
 * Shows an enterprise's energy use over a date range as a line chart of one energy type's trend, a
 * pie chart of each type's share and a list of per-type values. After the view is built, a task
 * delayed by 700 ms reads the known energy types from the stored login info. It then asks the
 * server which types have meters and requests the per-type breakdown. The meter reply narrows the
 * type grid and starts the first trend request, for the first type. Network callbacks fill shared
 * lists and post message codes to a handler, which switches views and draws the charts, while the
 * week, month and year buttons and pull-to-refresh reset the range or clear the lists and request
 * both data sets again.
 */
package com.cylelix.elecbee.energy_management.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.EnergyFrameworkAdapter;
import com.cylelix.elecbee.adapter.EnergyTypeAdapter;
import com.cylelix.elecbee.bean.EnFrameWorkData;
import com.cylelix.elecbee.bean.EnergyAllData;
import com.cylelix.elecbee.bean.EnergyTypeInfo;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.fragment.BaseFragment;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.view.ListViewForScrollView;
import com.cylelix.elecbee.ui.view.MyMarkerView;
import com.cylelix.elecbee.util.ColorParseUtils;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.GetDateUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ResizeViewUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECCConsumptionFragment extends BaseFragment implements View.OnClickListener{

	Activity activity;
	RelativeLayout date_rl,d_rl;
	LinearLayout ly;
	TextView startDate;
	TextView endDate;
	Button week,month,year;
	LinearLayout father;
	RelativeLayout content_rl;
	RelativeLayout rl;
	RelativeLayout rl1;
	LinearLayout chart_ly;
	LineChart mLineChart;
	PieChart mPieChart;
	GridView grid;
	Button create;
	HorizontalScrollView h1;
	ListViewForScrollView list;
	ImageView no_pie;
	RelativeLayout no_pie_rl;
	TextView unit;
	RelativeLayout trend_ly;
	View space;
	Resources res;
	
	PullToRefreshBase<ScrollView> scrollView;
	
	/**
	 * Trend points for the selected type between start and end, filled by getAllEnData; it is
	 * cleared before each refetch because the callback only appends.
	 */
	List<EnergyAllData> eAllDatas=new ArrayList<EnergyAllData>();
	/**
	 * Per-type breakdown rows, shared with the list adapter and read by pLine; cleared in
	 * reGetData.
	 */
	List<EnFrameWorkData> frameDatas=new ArrayList<EnFrameWorkData>();
	/**
	 * Energy type codes from the meter query, in server order; getEntTypes keeps only the stored
	 * type infos whose code appears here.
	 */
	List<String> types=new ArrayList<String>();
	/**
	 * Every type description parsed from the stored login info; getEntTypes and getUnit search it,
	 * so getEnergyTypeInfo must fill it before either runs.
	 */
	List<EnergyTypeInfo> allTypeInfos=new ArrayList<EnergyTypeInfo>();
	/**
	 * Subset shown in the grid, handed to enTypeAdapter by reference, so it is changed in place
	 * and followed by notifyDataSetChanged.
	 */
	List<EnergyTypeInfo> eTypeInfos=new ArrayList<EnergyTypeInfo>();
	String start="",end="";//开始时间、结束时间
	String qType="";//能耗类型
	String u="";//能耗单位
	/**
	 * Grid index of the highlighted type, used to reset that cell's text color when another cell
	 * is tapped.
	 */
	int enTypePosition=0;
	
	GetDateUtils getDate;
	EnergyFrameworkAdapter adapter;
	EnergyTypeAdapter enTypeAdapter;
	/**
	 * Pull-to-refresh view given through refresh; it stays null until then, so each use is
	 * guarded.
	 */
	PullToRefreshScrollView refresh;
	
	/**
	 * Screen size, read once when the fragment is constructed; resizeViews and getEntTypes size
	 * views as fractions of it.
	 */
	int width=MyApplication.screenWidth;
	int height=MyApplication.screenHeight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.ecc_consumption_fragment,null);
		
		getDate=new GetDateUtils();
		initView(v);
		activity=getActivity();
		res=getResources();
		// getEnergyTypeInfo runs first and synchronously, so allTypeInfos is ready before the
		// meter reply (getEntTypes) or the breakdown reply (getUnit) reads it; start and end are
		// already set, since initView calls getWeekTime.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getEnergyTypeInfo();
				getTyps();
				getEnFrameworkData();
			}
		}, 700);
		return v;
	}

	/** 初始化 */
	private void initView(View v) {
		
		date_rl=(RelativeLayout) v.findViewById(R.id.date_rl);
		d_rl=(RelativeLayout) v.findViewById(R.id.d_rl);
		ly=(LinearLayout) v.findViewById(R.id.ly);
		startDate=(TextView) v.findViewById(R.id.start_date);
		endDate=(TextView) v.findViewById(R.id.end_date);
		week=(Button) v.findViewById(R.id.week);
		month=(Button) v.findViewById(R.id.month);
		year=(Button) v.findViewById(R.id.year);
		father=(LinearLayout) v.findViewById(R.id.father);
		content_rl=(RelativeLayout) v.findViewById(R.id.content_rl);
		trend_ly=(RelativeLayout) v.findViewById(R.id.trend_rl);
		rl=(RelativeLayout) v.findViewById(R.id.rl);
		rl1=(RelativeLayout) v.findViewById(R.id.rl1);
		chart_ly=(LinearLayout) v.findViewById(R.id.chart_ly);
		mLineChart=(LineChart) v.findViewById(R.id.line);
		mPieChart=(PieChart) v.findViewById(R.id.piechart);
		grid=(GridView) v.findViewById(R.id.grid);
		create=(Button) v.findViewById(R.id.create);
		unit=(TextView) v.findViewById(R.id.unit);
		h1=(HorizontalScrollView) v.findViewById(R.id.h1);
		list=(ListViewForScrollView) v.findViewById(R.id.list);
		no_pie=(ImageView) v.findViewById(R.id.no_pie);
		no_pie_rl=(RelativeLayout) v.findViewById(R.id.no_pie_rl);
		space=v.findViewById(R.id.s);
		// getWeekTime then fills start, end and both date labels with the current week up to
		// today, which is the default range.
		resizeViews();
		getWeekTime();

		enTypeAdapter=new EnergyTypeAdapter(MyApplication.getInstance().getApplicationContext(), eTypeInfos);
		grid.setAdapter(enTypeAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((TextView)grid.getChildAt(enTypePosition).findViewById(R.id.type_name)).setTextColor(0xffffffff);
				qType=eTypeInfos.get(position).getEnType();
				enTypePosition=position;
				TextView current_tx=(TextView) view.findViewById(R.id.type_name);
				current_tx.setTextColor(res.getColor(R.color.title));
				qType=eTypeInfos.get(position).getEnType();
				u=eTypeInfos.get(position).getUnit();
				// Cleared first because getAllEnData appends to the list.
				eAllDatas.clear();
				getAllEnData();
			}
		});
		adapter=new EnergyFrameworkAdapter(MyApplication.getInstance().getApplicationContext(), frameDatas);
		list.setAdapter(adapter);
		list.setFocusable(false);
		create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.currentActivity.changeCheckItem();
			}
		});
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		year.setOnClickListener(this);
	}

	private void resizeViews() {
		// All sizes are fixed fractions of the screen width or height, so the layout scales with
		// the device; the pie chart is half the width high.
		int padding=(int) (0.0234375*width);
		int top=(int) (0.017605633802816902*height);
		
		date_rl.getLayoutParams().height=(int) (0.15845070422535212*height);
		d_rl.getLayoutParams().height=(int) (0.04401408450704225*height);
		week.getLayoutParams().width=(int) (0.1953125*width);
		week.getLayoutParams().height=(int) (0.075*width);
		month.getLayoutParams().width=(int) (0.1953125*width);
		month.getLayoutParams().height=(int) (0.075*width);
		year.getLayoutParams().width=(int) (0.1953125*width);
		year.getLayoutParams().height=(int) (0.075*width);
		trend_ly.getLayoutParams().height=(int) (0.953125*width);
		create.getLayoutParams().width=(int) (0.3125*width);
		create.getLayoutParams().height=(int) (0.09375*width);
		rl1.getLayoutParams().height=(int) (0.09375*width);
		mPieChart.getLayoutParams().height=width/2;
		space.getLayoutParams().height=(int) (0.013204225352112676*height);
		
		rl.setPadding(padding, padding, padding, 0);
		chart_ly.setPadding(padding, padding, padding, 0);
		rl1.setPadding(padding, 0, padding, 0);
		grid.setPadding(padding, padding, padding, padding);
		content_rl.setPadding(0, top*6, 0, 0);
		no_pie.getLayoutParams().width=(int) (0.3125*width);
		no_pie.getLayoutParams().height=(int) (0.3125*width);
		date_rl.setPadding(0, top*2, 0, top);
		
	}

	private void getAllEnData() {
		// Requests the trend of qType between start and end. Each list item becomes one point;
		// avg, max and min are read from the top-level object, so every point carries the same
		// values. A false status or a parse error leaves the list as it was.
		Map<String, Object> params=APIAuthorUtil.getParams(activity.getApplicationContext());
		params.put("startTime", start);
		params.put("endTime", end);
		params.put("eneType", qType);
		IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/eneManageAction/queryEntAllEnergyByDate.do", params, new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject object=new JSONObject(json);
					boolean status=object.getBoolean("status");
					if(status){
						JSONArray array=object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							EnergyAllData data=new EnergyAllData();
							data.setAvg(object.getDouble("avg"));
							data.setMax(object.getString("max"));
							data.setMin(object.getString("min"));
							data.setDevParamId(obj.getString("devParamId"));
							data.setEneName(obj.getString("eneName"));
							data.setEneValue(obj.getDouble("eneValue"));
							eAllDatas.add(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 101 shows the line chart and 300 the no-data view; the handler does the view
				// work.
				if(eAllDatas.size()>0){
					handler.sendEmptyMessage(101);
				}else{
					handler.sendEmptyMessage(300);
				}
				// The pull-to-refresh spinner is stopped on both success and error.
				if(refresh!=null){
					refresh.onRefreshComplete();
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError e) {
				if(refresh!=null){
					refresh.onRefreshComplete();
				}
			}
		});
		// Set as soon as the request is issued, from u for the current type; on the first call u
		// was just set by getEntTypes.
		unit.setText("("+u+")");
	}

	private void getTyps() {
		// Asks which energy types have meters. Only a reply holding info goes on to getEntTypes;
		// otherwise, and on error, the grid stays empty and no trend is requested.
		Map<String, Object> params=APIAuthorUtil.getParams(activity);
		IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryMeterInfo.do", params,new RequestListener() {
			
			@Override
			public void requestSuccess(Object tag, String json) {
				try {
					JSONObject object=new JSONObject(json);
					if(object.has("info")){
						JSONArray array=object.getJSONArray("info");
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							types.add(obj.getString("eneType"));
						}
						getEntTypes();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(Object tag, VolleyError e) {}
		});
	}

	private void getEntTypes() {
		// Walks types in server order and adds every stored info with the same code, so grid order
		// follows the server and a code listed twice shows twice. Example: types [B, A] with
		// stored infos A and B gives the grid B then A, and B is selected first.
		for(int i=0;i<types.size();i++){
			for(EnergyTypeInfo info:allTypeInfos){
				if(types.get(i).equals(info.getEnType())){
						eTypeInfos.add(info);
				}
			}
		}
		if(eTypeInfos.size()>0){
			grid.setNumColumns(eTypeInfos.size());
			grid.setHorizontalSpacing(1);
			// One column per type, each a fixed fraction of the screen width wide, so a long row
			// can be wider than the screen.
			grid.getLayoutParams().width=(int) (eTypeInfos.size()*(0.265625*width));
			enTypeAdapter.notifyDataSetChanged();
			ResizeViewUtil.setGridViewWidth(grid);
			// The first type becomes the default and its trend is requested right away.
			qType=eTypeInfos.get(0).getEnType();
			u=eTypeInfos.get(0).getUnit();
			getAllEnData();
		}
	}
	
	/**
	 * Parses the eneType array of the login JSON kept in preferences into allTypeInfos. It appends
	 * without clearing, a missing key leaves the list empty, and text that is not JSON ends in the
	 * catch.
	 */
	public void getEnergyTypeInfo(){
		String json=PreferenceUtils.getString(activity, "login_info");
		try {
			JSONObject object=new JSONObject(json);
			if(object.has("eneType")){
				JSONArray array=object.getJSONArray("eneType");
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					EnergyTypeInfo info=new EnergyTypeInfo();
					info.setEnType(obj.getString("eneType"));
					info.setPicName(obj.getString("imageName"));
					info.setTypeName(obj.getString("eneTypeName"));
					info.setUnit(obj.getString("unitName"));
					allTypeInfos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created with the fragment, so chart and visibility changes run on that thread. Codes 101 and
	 * 300 come from the trend request, 400 and 500 from the breakdown request. Returning false
	 * lets the Handler's own handleMessage run too.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				mPieChart.setVisibility(View.GONE);
				no_pie_rl.setVisibility(View.VISIBLE);
				break;
			case 400:
				mPieChart.setVisibility(View.VISIBLE);
				no_pie_rl.setVisibility(View.GONE);
				pLine();
				adapter.notifyDataSetChanged();
				//返回顶层
				if(refresh!=null){
					refresh.scrollTo(0, 15);
				}
				break;
			case 101:
				mLineChart.setVisibility(View.VISIBLE);
				content_rl.setVisibility(View.GONE);
				h1.setVisibility(View.VISIBLE);
				mLine();
				break;
			case 300:
				// No trend data: the trend area gets a no-data background and the empty content
				// view is shown in place of the chart.
				trend_ly.setBackgroundDrawable(res.getDrawable(R.drawable.ecc_en_all_no_data));
				mLineChart.setVisibility(View.GONE);
				content_rl.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**能用类型消耗趋势*/
	private void mLine(){
		// Draws only when points exist; otherwise the chart keeps its last state.
		if(eAllDatas.size()!=0){
			trend_ly.setBackgroundDrawable(res.getDrawable(R.drawable.mp_bg));
			mLineChart.setDescription("");
			mLineChart.setVisibility(View.VISIBLE);
			
			/**设置图形的相关属性*/
			mLineChart.setDrawGridBackground(false);	
			mLineChart.getLegend().setEnabled(false);   // 隐藏图例
			mLineChart.setDragEnabled(false);// 是否可以拖动
			mLineChart.setScaleEnabled(false);// 是否可以缩放 x和y轴, 默认是true
			
			/**X轴显示在底部*/
			XAxis xAxis = mLineChart.getXAxis();
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		    // 设置x轴字体颜色
		    xAxis.setTextColor(Color.WHITE);
			xAxis.setTextSize(8f);
			xAxis.setSpaceBetweenLabels(1);
			
			/**左侧Y轴设置*/
			YAxis ly = mLineChart.getAxisLeft();
			ly.setTextColor(Color.WHITE);
			ly.setTextSize(8f);
			YAxis ry = mLineChart.getAxisRight();
			ry.setTextColor(Color.parseColor("#606374"));
			ry.setTextSize(0f);
			// The axis keeps its limit lines across redraws, so without this each refetch would
			// add another average line.
			ly.removeAllLimitLines();
			// The average comes from the first point, which holds the same avg as all the others;
			// the label joins the value and the unit.
			LimitLine ll = new LimitLine((float) eAllDatas.get(0).getAvg(), "平均:"+eAllDatas.get(0).getAvg()+" "+u);
			ll.setTextColor(Color.WHITE);	
		    ll.setLineWidth(2f);	    
		    ll.setLineColor(Color.GRAY);
		    ll.enableDashedLine(10f, 5f, 0f);
		    ll.setTextSize(12f);
		    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		    ly.addLimitLine(ll);
			//加入x轴数据，只显示首尾标签
			ArrayList<String> xValues = new ArrayList<String>();
			// With 5 points the labels are the first name, three empty strings and the last name.
			for(int i=0;i<eAllDatas.size();i++){
				if((i==0||i==(eAllDatas.size()-1))){
					xValues.add(eAllDatas.get(i).getEneName());
				}else{
					xValues.add("");
				}
			}
			//加入y轴数据
			ArrayList<Entry> yValues = new ArrayList<Entry>();
			for (int i = 0; i < eAllDatas.size(); i++) {
				// The entry's x-index equals its position in eAllDatas, which onValueSelected uses
				// to look the point up again.
				yValues.add(new Entry((float) eAllDatas.get(i).getEneValue(), i));
			}
			LineDataSet dataSet = new LineDataSet(yValues, "总能耗");
			dataSet.setLineWidth(1.5f);//折线宽度
			dataSet.setCircleSize(3f);//设置“l”点大小
			dataSet.setColor(Color.parseColor("#ffd705"));
			dataSet.setCircleColor(Color.parseColor("#ffd705"));
			dataSet.setCircleColorHole(Color.parseColor("#ffd705"));
			dataSet.setDrawValues(false);//不显示数值
			dataSet.setHighLightColor(0);//高亮线透明
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			dataSets.add(dataSet);
			LineData lineData = new LineData(xValues,dataSets);
			// 填充数据
			mLineChart.setData(lineData);
			mLineChart.animateX(1500);
			final MyMarkerView view = new MyMarkerView(activity,R.layout.tv,1);
			mLineChart.setMarkerView(view);
			mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				
				@Override
				public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
					EnergyAllData data=eAllDatas.get(e.getXIndex());
					String s_data=data.getEneName();
					String value=s_data+"\n"+"能耗:"+data.getEneValue()+u;
					//判断显示位置
					if(e.getXIndex()==0){
						view.setXoffset(7);
					}else if(e.getXIndex()==eAllDatas.size()-1&&eAllDatas.size()>1){
						view.setXoffset(1);
					}else{
						view.setXoffset(2);
					}
					view.setContent(value,0);
					// Clears the highlight, and with it the marker, 3 seconds after a tap.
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
	}
	/**
	 * 饼状图：各能耗占比
	 */
	private void pLine(){
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> colors=new ArrayList<Integer>();
		// A percent string such as "12.5%" loses its sign and is made positive. Zero values get no
		// slice, yet kept slices keep their original index i, and each color comes from the row's
		// energy type; empty labels keep names off the slices.
		for(int i=0;i<frameDatas.size();i++){
			float val=Float.parseFloat(frameDatas.get(i).getEneValuePercent().replace("%", ""));
			val=Math.abs(val);
			if(val>0){
				yValues.add(new Entry(val, i));
				colors.add(ColorParseUtils.getColor(frameDatas.get(i).getEneType()));
				xValues.add("");
				}
		}
		// With no positive share, the placeholder replaces the pie.
		if(yValues.size()==0){
			mPieChart.setVisibility(View.GONE);
			no_pie_rl.setVisibility(View.VISIBLE);
		}
		PieDataSet pieDataSet = new PieDataSet(yValues, "占比：%");
		pieDataSet.setSliceSpace(1f); // 分离两个扇形区域
		pieDataSet.setColors(colors); // 添加颜色到扇形区域
		pieDataSet.setValueTextSize(12);
		pieDataSet.setValueTextColor(Color.WHITE);
		PieData lineData = new PieData(xValues,pieDataSet);
		lineData.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				// Labels round the entry's own value to one decimal, half up, and hide shares
				// below 10: 23.46 shows "23.5%", 8.7 shows nothing.
				BigDecimal bd=new BigDecimal(entry.getVal()).setScale(1, BigDecimal.ROUND_HALF_UP);
				String v="";
				if(entry.getVal()<10){
					v="";
				}else{
					v=bd+"%";
				}
				return v;
			}
		});
		mPieChart.setHoleRadius(50f);
		mPieChart.setDescription("");
		mPieChart.setDrawCenterText(true);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.getLegend().setEnabled(false);   // 隐藏图例
		mPieChart.setTouchEnabled(false);
		mPieChart.setRotationEnabled(false);
		mPieChart.setUsePercentValues(true);
		mPieChart.setCenterText("能源消耗占比");
		mPieChart.setCenterTextSize(12f);
		mPieChart.setSelected(false);
		mPieChart.setData(lineData);
		mPieChart.invalidate();
		mPieChart.animateXY(1000, 1000);

	}
/** 获取现在的时间和30天前的时间*/
private void getTime(){
	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	end=format.format(new Date());
	Calendar cal = Calendar.getInstance();
	cal.add(Calendar.DAY_OF_MONTH, -30);
	int year=cal.get(Calendar.YEAR);
	int month=cal.get(Calendar.MONTH)+1;
	int day=cal.get(Calendar.DATE);
	String m="";
	String d="";
	if(month<10)
		m="0"+month;
	else
		m=""+month;
	if(day<10)
		d="0"+day;
	else
		d=""+day;
	start=""+year+m+d;
}
private void getEnFrameworkData() {
	// Requests each energy type's total and share between start and end; each row's unit comes
	// from getUnit. 400 or 500 is sent only when status is true, so a false status, parse failure
	// or error leaves the pie and list unchanged, and stopping the refresh spinner is left to the
	// trend request.
	Map<String, Object> params=APIAuthorUtil.getParams(activity.getApplicationContext());
	params.put("startTime", start);
	params.put("endTime", end);
	IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/eneManageAction/queryEntAllEnergy.do", params, new RequestListener() {
		
		@Override
		public void requestSuccess(Object tag, String json) {
			try {
				JSONObject object=new JSONObject(json);
				boolean status=object.getBoolean("status");
				if(status){
					JSONArray array=object.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject obj=array.getJSONObject(i);
						EnFrameWorkData data=new EnFrameWorkData();
						data.setDevParamId(obj.getString("devParamId"));
						data.setEneName(obj.getString("eneName"));
						data.setEneValue(obj.getDouble("eneValue"));
						data.setEneType(obj.getString("eneType"));
						data.setEneValuePercent(obj.getString("eneValuePercent"));
						data.setUnit(getUnit(obj.getString("eneType")));
						frameDatas.add(data);
					}
					if(frameDatas.size()>0){
						handler.sendEmptyMessage(400);
					}else{
						handler.sendEmptyMessage(500);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void requestError(Object tag, VolleyError e) {
			
		}
	});
}

/**
 * Linear search of allTypeInfos by code; an unknown code or an empty list gives an empty unit.
 */
private String getUnit(String type){
	for(EnergyTypeInfo info:allTypeInfos){
		if(info.getEnType().equals(type)){
			return info.getUnit();
		}
	}
	return "";
}

/**
 * Keeps the pull-to-refresh view so the trend callbacks can stop its spinner and the breakdown
 * handler can scroll it, then reloads both data sets for the current range.
 */
public void refresh(PullToRefreshScrollView refresh){
	this.refresh=refresh;
	reGetData();
}
private void reGetData(){
	// Both lists and the adapter's maps are cleared because the callbacks append; the type grid
	// and the selected type are kept.
	eAllDatas.clear();
	frameDatas.clear();
	if(adapter!=null){
		adapter.maps.clear();
	}
	getAllEnData();
	getEnFrameworkData();
}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	// Each range button marks itself selected, resets the other two, sets start and end from
	// GetDateUtils up to today and reloads both data sets.
	case R.id.week:
		week.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_selected));
		month.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		year.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		getWeekTime();
		reGetData();
		break;
	case R.id.month:
		month.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_selected));
		week.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		year.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		getMonthTime();
		reGetData();
		break;
	case R.id.year:
		year.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_selected));
		week.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		month.setBackgroundDrawable(res.getDrawable(R.drawable.dev_allhistory_normal));
		getYearTime();
		reGetData();
		break;
	case R.id.start_date:
		// The date labels open a picker; confirming only updates start or end, and the new bound
		// takes effect at the next pull-to-refresh, since the range buttons overwrite both.
		showDatePicker(startDate, 0);
		break;
	case R.id.end_date:
		showDatePicker(endDate, 1);
		break;
	default:
		break;
	}
}

private void getYearTime() {
	start=getDate.getStartOfYear();
	end=getDate.getToday();
	startDate.setText(getTimeFormat(start));
	endDate.setText(getTimeFormat(end));
}

private void getWeekTime() {
	start=getDate.getStartOfWeek();
	end=getDate.getToday();
	startDate.setText(getTimeFormat(start));
	endDate.setText(getTimeFormat(end));
}

/**
 * Expects a yyyy-MM-dd string and rebuilds it as year年month月day日; a string with fewer than two
 * dashes throws.
 */
private CharSequence getTimeFormat(String time) {
	String[] date=time.split("-");
	return date[0]+"年"+date[1]+"月"+date[2]+"日";
}

private void getMonthTime() {
	start=getDate.getStartOfMonth();
	end=getDate.getToday();
	startDate.setText(getTimeFormat(start));
	endDate.setText(getTimeFormat(end));
}
private void showDatePicker(final TextView tv, final int code ){
	final MyDialog dialog=new MyDialog(getActivity(), R.style.Dialog, tv, false, 0,new MyDialog.LeaveMyDialogListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_confirm:
				switch (code) {
				case 0:
					// Turns the label's text back into yyyy-MM-dd by replacing 年 and 月 with dashes
					// and dropping 日, the reverse of getTimeFormat; code 0 sets start and code 1
					// sets end.
					start=tv.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
					break;
				case 1:
					end=tv.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	});
	dialog.show();
}

public void setScroll(PullToRefreshScrollView s) {
	scrollView=s;
}


}
