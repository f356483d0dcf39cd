/*
 * Shows an electricity-bill comparison screen: one enterprise's average bill set against its
 * industry's average and minimum, as text, icons and a three-bar chart. onCreateView reads the
 * fragment arguments and sizes the views against the screen. It then sends one of two signed GET
 * requests: RequestUri for the user's own enterprise (TAG) or RequestUri2 for a given enterprise
 * id (TAG2). requestSuccess routes the reply by tag. getData reads through a per-user preference
 * cache, while getData2 uses the reply directly, and both end in showBarChart. The search result
 * and the host's changeIcon callback start a new request, and the last parsed reply stays in
 * queryThanElectricities for the add button.
 */
package com.cylelix.elecbee.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.QueryThanElectricity;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.ComEleFeesActivity;
import com.cylelix.elecbee.ui.activity.MainActivity;
import com.cylelix.elecbee.ui.activity.SearchEntActivity;
import com.cylelix.elecbee.ui.activity.login.LoginActivity;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 比电费界面
 */
public class ComEleFeesFragment extends BaseFragment implements RequestListener
		,View.OnClickListener, MainActivity.onChangeBackIconListener{

	/**
	 * Chart that showBarChart fills with the three bars built by getBarData.
	 */
	private BarChart bar_chart;
	/**
	 * Last chart data built by getData or getData2, handed to showBarChart at the end of the same
	 * call.
	 */
	private BarData mBarData;
	/**
	 * Last successfully parsed reply from either request; only element 0 is read, and onClick
	 * ignores the add button while this is still null.
	 */
	private ArrayList<QueryThanElectricity> queryThanElectricities;
	/**
	 * 企业ID
	 */
	private String enterpriseId;
	/**
	 * 获取当前系统时间作为时间戳
	 */
	private String date;
	/**
	 * Request tag for the own-enterprise query; requestSuccess compares the returned tag with it
	 * to choose getData.
	 */
	private final int TAG= 10;
	/**
	 * Request tag for the chosen-enterprise query; requestSuccess compares the returned tag with
	 * it to choose getData2.
	 */
	private final int TAG2 = 20;
	/**
	 * Sent as-is by both requests; stays empty unless the arguments carry tag "0" and code "0".
	 */
	private String enterprisePower = "";
	private String enterpriseElectr = "";
	private SimpleDateFormat sDateFormat;
	private FrameLayout frameLayout;
	/**
	 * Scratch params object reused by adpterView and setMarginlinear; each use reassigns it from
	 * the view at hand before changing it.
	 */
	private LinearLayout.LayoutParams linearParams;
	private TextView drawable_textview,tv_company_name,tv_industry,tv_industry_name,tv_average_elec,tv_than_industry,tv_enterpriseAvgbill,
			tv_thanTheSameIndustry,login_btn,tv_enterpriseAvgbill_unit;
	private LinearLayout lin_add_elec,linearlayout_five,linearlayout_zhedian,linearlayout_login,linearlayout_two,linearlayout_three,
			linearlayout_four,linearLayout_one;
	private ImageView img_add_elec,img_up_down,shanxing_icon,zhedian_icon;
	private RelativeLayout relativelayout_industry;
	private RelativeLayout.LayoutParams relativeParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Arguments must be set and must carry a non-null "tag"; when the tag is "0" they must
		// also carry "code", or equals throws.
		View view = inflater.inflate(R.layout.comparefees_fragment, null);
		initView(view);
		// Tag "1" queries the fixed enterprise id through the TAG2 path, hides the add button and
		// shows the login bar.
		if(getArguments().getString("tag").equals("1")){
			RequestUri2("3575");
			img_add_elec.setVisibility(View.GONE);
			linearlayout_login.setVisibility(View.VISIBLE);
		}else if(getArguments().getString("tag").equals("0")){
			// With code "0" the power and electricity values from the arguments are sent with the
			// own-enterprise request and the login bar is hidden; any other code keeps the empty
			// strings.
			if(getArguments().getString("code").equals("0")){
			    enterprisePower = getArguments().getString("enterprisePower");
			    enterpriseElectr = getArguments().getString("enterpriseElectr");
			    linearlayout_login.setVisibility(View.GONE);
			}
			RequestUri();
		}
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or the cast throws; registering here lets the host call
		// changeIcon to reload the own-enterprise data.
		MainActivity ac = (MainActivity) activity;
		ac.setOnChangeBackIconListener(this);
	}

	/**
	 * Binds every view, wires the three clickable views to onClick, then scales sizes and spacing
	 * through adpterView.
	 */
	private void initView(View view) {
		bar_chart = (BarChart) view.findViewById(R.id.bar_chart);
		frameLayout = (FrameLayout) view.findViewById(R.id.fram_layout);
		relativelayout_industry = (RelativeLayout) view.findViewById(R.id.relativelayout_industry);
		linearLayout_one = (LinearLayout) view.findViewById(R.id.linearlayout_one);
		linearlayout_two = (LinearLayout) view.findViewById(R.id.linearlayout_two);
		linearlayout_three = (LinearLayout) view.findViewById(R.id.linearlayout_three);
		linearlayout_four = (LinearLayout) view.findViewById(R.id.linearlayout_four);
		linearlayout_five = (LinearLayout) view.findViewById(R.id.linearlayout_five);
		linearlayout_zhedian = (LinearLayout) view.findViewById(R.id.linearlayout_zhedian);
		linearlayout_login = (LinearLayout) view.findViewById(R.id.linearlayout_login);
		lin_add_elec = (LinearLayout) view.findViewById(R.id.lin_add_elec);
		login_btn = (TextView) view.findViewById(R.id.login_btn);
		drawable_textview = (TextView) view.findViewById(R.id.drawable_textview);
		tv_company_name = (TextView) view.findViewById(R.id.company_name);
		tv_industry = (TextView) view.findViewById(R.id.industry);
		tv_industry_name = (TextView) view.findViewById(R.id.industry_name);
		tv_average_elec = (TextView) view.findViewById(R.id.tv_average_elec);
		tv_than_industry = (TextView) view.findViewById(R.id.tv_than_industry);
		tv_enterpriseAvgbill = (TextView) view.findViewById(R.id.tv_enterpriseAvgbill);
		tv_thanTheSameIndustry = (TextView) view.findViewById(R.id.tv_thanTheSameIndustry);
		tv_enterpriseAvgbill_unit = (TextView) view.findViewById(R.id.tv_enterpriseAvgbill_unit);
		img_add_elec = (ImageView) view.findViewById(R.id.img_add_elec);
		img_up_down = (ImageView) view.findViewById(R.id.img_up_down);
		shanxing_icon = (ImageView) view.findViewById(R.id.shanxing_icon);
		zhedian_icon = (ImageView) view.findViewById(R.id.zhedian_icon);

		lin_add_elec.setOnClickListener(this);
		frameLayout.setOnClickListener(this);
		login_btn.setOnClickListener(this);

		adpterView();
	}

	/**
	 * Values are scaled from reference layouts of 640x1136 or 720x1280 pixels. The multiplication
	 * comes before the integer division to keep precision, e.g. a 1080-wide screen gives
	 * 1080*30/640 = 50 (50.625 truncated).
	 */
	private void adpterView() {
		int width =  MyApplication.screenWidth;
		int height = MyApplication.screenHeight;
		/*1、添加图标*/
		img_add_elec.getLayoutParams().width = width*30/640;
		img_add_elec.getLayoutParams().height = height*31/1136;
		/*2、扇形图*/
		linearParams = (LinearLayout.LayoutParams) shanxing_icon.getLayoutParams();
		linearParams.height = height*79/1136;
		linearParams.width = width*198/640;
		shanxing_icon.setLayoutParams(linearParams);
		/*3、折点图*/
		linearParams = (LinearLayout.LayoutParams) zhedian_icon.getLayoutParams();
		linearParams.height = height*64/1136;
		linearParams.width = width*129/640;
		zhedian_icon.setLayoutParams(linearParams);
		/*4、升降箭头*/
		linearParams = (LinearLayout.LayoutParams) img_up_down.getLayoutParams();
		linearParams.height = height*20/1136;
		linearParams.width = width*8/640;
		img_up_down.setLayoutParams(linearParams);
		/*5、调整linearlayout*/
		linearParams = (LinearLayout.LayoutParams) linearLayout_one.getLayoutParams();
		linearParams.height = (int) (height*290/1280);
		linearLayout_one.setLayoutParams(linearParams);
		/*6、adpter搜索框*/
		linearParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		linearParams.height = (int) (height*56/1280);
		frameLayout.setLayoutParams(linearParams);
		// The params object is the one the frame layout holds, so margins set after
		// setLayoutParams still take effect at the next layout pass.
		linearParams.setMargins(width*24/720, height*20/1280, width*24/720, 0);
		/*7、drawable间距*/
		drawable_textview.setCompoundDrawablePadding(width*10/720);
		drawable_textview.setPadding(width*40/720, 0, 0, 0);
		/*8、公司名称及行业的边距*/
		setMarginlinear(tv_company_name, width*24/720, height*86/1280, 0, 0);
		setMarginlinear(relativelayout_industry, width*24/720, height*16/1280, 0, 0);
		/*drawable图片与文字间距*/
		tv_industry.setCompoundDrawablePadding(width*10/720);
		setMarginlinear(tv_industry_name, width*10/720, 0, 0, 0);
		setMarginlinear(linearlayout_two, 0, height*14/1280, 0, width*10/720);
		setMarginlinear(linearlayout_three, 0, height*16/1280, 0, 0);
		setMarginlinear(linearlayout_four, 0, height*16/1280, 0, 0);
		/*linearlayout_five，设置padding*/
		linearlayout_five.setPadding(width*20/720, height*20/1280, width*20/720, height*20/1280);
		/*linearlayout_five，设置高度*/
		linearlayout_five.getLayoutParams().height = (int) (470/1136d*height);
        /*9、设置搜索框图片大小*/
        Drawable drawable = getResources().getDrawable(R.drawable.search_icon);
        // Compound drawables drawn with setCompoundDrawables need explicit bounds, so the icon is
        // sized here before it is attached.
        drawable.setBounds(0, 0, width*25/640, height*25/1136);
        drawable_textview.setCompoundDrawables(drawable, null, null, null);
        /*10、行业这个字的图标*/
        Drawable drawable1 = getResources().getDrawable(R.drawable.industry_icon);
        drawable1.setBounds(0, 0, width*18/640, height*15/1136);
		tv_industry.setCompoundDrawables(drawable1, null, null, null);
		/*11、折点这个图片的padding*/
		linearlayout_zhedian.setPadding(0, (int) (15/1136d*height), 0, 0);
		/*12、比同行业这几个字的padding*/
		tv_thanTheSameIndustry.setPadding((int) (width*10/640f), 0, 0, 0);
		lin_add_elec.setPadding(width*24/720, 0, width*24/720, width*24/720);
	}

	/**
	 * Sets margins on the view's own LinearLayout params; the parent must be a LinearLayout, or
	 * the cast throws.
	 */
	private void setMarginlinear(View v,int left,int top,int right,int bottom){
		linearParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		v.setLayoutParams(linearParams);
		linearParams.setMargins(left,top,right, bottom);
	}

	private void setMarginrelative(View v, int left,int top,int right,int bottom){
		relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		v.setLayoutParams(relativeParams);
		relativeParams.setMargins(left, top, right, bottom);
	}

	// 比电费（本企业）
	private void RequestUri() {
		// The timestamp uses yyyyMMddHHmmss format and serves both as the timesTamp field and as
		// part of the signed text.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map map = new HashMap();
		map.put("enterpriseId", PreferenceUtils.getString(getActivity(), "entId"));
		map.put("enterprisePower", enterprisePower);
		map.put("enterpriseElectr", enterpriseElectr);
		map.put("timesTamp", date);
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		try {
			// The signature is the AES encryption of "timestamp-userCode"; if encryption throws,
			// the request still goes out without a signature field.
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tagged TAG, so the reply is handled by getData through the preference cache.
		IRequest.get(TAG,"http://203.0.113.10:38080/dmf/appElectrfeesAction/queryThanElectricity.do", map,this);
	}

	@SuppressLint("ResourceAsColor")
	private  BarData getBarData(int count, float range,float [] y) {
		ArrayList<String> xValues = new ArrayList<String>();
		xValues.add("行业平均电费");
		xValues.add("您的企业");
		xValues.add("行业最低水平");

		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
		for (int i = 0; i < count; i++) {
		    yValues.add(new BarEntry(y[i], i));
		}

		BarDataSet barDataSet = new BarDataSet(yValues, "测试柱状图");
		// Sets 65 percent of each slot as the gap between bars.
		barDataSet.setBarSpacePercent(65f);// 设置柱子之间的间隔

		ArrayList<Integer> colors = new ArrayList<Integer>();
		int startColor1 = Color.rgb(225, 130, 105);
		int startColor2 = Color.rgb(114, 103, 114);
		int startColor3 = Color.rgb(236, 196, 93);
		colors.add(startColor1);
		colors.add(startColor2);
		colors.add(startColor3);
		// Colors are applied per bar in list order, so the industry average, the enterprise and
		// the industry minimum each get their own color.
		barDataSet.setColors(colors);

		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet); // add the datasets

		BarData barData = new BarData(xValues, barDataSets);
		return barData;
	}

	/**
	 * Styles the chart as a static display: touch, drag and scale are off, the right axis is
	 * hidden, and grid and border lines are light grey or transparent.
	 */
	private void showBarChart(BarChart barChart, BarData barData) {
		barChart.setDescription("");// 数据描述
		barChart.setNoDataTextDescription("You need to provide data for the chart.");

		barChart.setDrawGridBackground(false); // 是否显示表格颜色
		barChart.setTouchEnabled(false); // 设置是否可以触摸
		barChart.setDragEnabled(false);// 是否可以拖拽
		barChart.setScaleEnabled(false);// 是否可以缩放
		barChart.setPinchZoom(false);
		barChart.setBackgroundColor(Color.parseColor("#01000000"));// 设置背景

		barChart.setDrawGridBackground(false);
		barChart.setDrawBarShadow(false);
		barChart.getLegend().setEnabled(false);// 设置标示示例
		// The data is set before the axis styling below; animateY at the end starts the drawing.
		barChart.setData(barData);

		barChart.setBorderColor(Color.parseColor("#00000000"));// 边框颜色透明
		barChart.getAxisLeft().setGridColor(Color.parseColor("#E5E5E5"));// 水平线条颜色
		barChart.getXAxis().setAxisLineColor(Color.parseColor("#E5E5E5"));// 底部线条颜色
		barChart.getAxisLeft().setAxisLineColor(Color.parseColor("#E5E5E5"));
		barChart.getAxisRight().setEnabled(false);

		barChart.setGridBackgroundColor(0x70FFFFFF);
		barChart.setDrawGridBackground(false); // 是否显示表格颜色
		barChart.setDescriptionColor(Color.parseColor("#00000000"));// 描述颜色
		barChart.setDrawBarShadow(false);
		barChart.setDrawBorders(false);

		Legend mLegend = barChart.getLegend();
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(4f);
		mLegend.setTextColor(Color.parseColor("#00000000"));

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);

		// The left axis asks for 7 labels; false lets the library adjust that count to round
		// values.
		barChart.getAxisLeft().setLabelCount(7, false);// Y轴标签数量
		
		barChart.animateY(500);
	}

	@Override
	public void requestSuccess(Object tag, String json) {
		// Returns early if the fragment has been detached before the reply came, because
		// getActivity and getResources are used below.
		if(!isAdded()){
			return;
		}
		// The tag is an Object, so equals matches only an Integer equal to 10 or 20, the values
		// given to IRequest.get.
		if(tag.equals(TAG)){
			// Matches only a Boolean true status; the reply's "msg" is toasted otherwise.
			if(JsonUtils.getJsonValue(json, "status").equals(true)){
				try {
					// "info" must hold at least one entry, as only element 0 is read below.
					JSONArray jsonArray = new JSONObject(json).getJSONArray("info");
					queryThanElectricities= JsonUtils.getArray(jsonArray.toString(), QueryThanElectricity.class);
					PreferenceUtils.setString(getActivity(), "industryName", queryThanElectricities.get(0).getIndustryName());
					Float EnterpriseAvgBill = queryThanElectricities.get(0).getEnterpriseAvgBill();
					// 按用户缓存：userCode + "a" 为企业平均电费，userCode + "aa" 为比同行业比例
					if(EnterpriseAvgBill == 0){
						if(PreferenceUtils.getFloat(getActivity(), PreferenceUtils.getString(getActivity(),"userCode") + "a",0f) == 0){
							PreferenceUtils.setFloat(getActivity(), PreferenceUtils.getString(getActivity(),"userCode") + "a", queryThanElectricities.get(0).getEnterpriseAvgBill());
						}
					}else{
						PreferenceUtils.setFloat(getActivity(), PreferenceUtils.getString(getActivity(),"userCode") + "a", queryThanElectricities.get(0).getEnterpriseAvgBill());
						PreferenceUtils.setFloat(getActivity(), PreferenceUtils.getString(getActivity(),"userCode") + "aa", queryThanElectricities.get(0).getThanTheSameIndustry());
					}
					// getData reads the average and ratio back from this cache, so the writes
					// above must come first.
					getData(queryThanElectricities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}else if(tag.equals(TAG2)){
			if(JsonUtils.getJsonValue(json, "status").equals(true)){
				try {
					JSONArray jsonArray = new JSONObject(json).getJSONArray("info");
					queryThanElectricities= JsonUtils.getArray(jsonArray.toString(), QueryThanElectricity.class);
					getData2(queryThanElectricities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), JsonUtils.getJsonValue(json, "msg").toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// 请求失败
		if(!isAdded()){
			return;
		}
		// Tells the user whether the device has no network or the request itself failed.
		if (AndroidUtils.isNetWork(getActivity())) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.request_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.isNetWork),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the own-enterprise view using the cached average (key userCode + "a") and ratio
	 * (userCode + "aa"); the industry figures and names come from element 0 of the reply.
	 */
	private void getData(ArrayList<QueryThanElectricity> queryThanElectricity) {
		float thanSameIndustry = PreferenceUtils.getFloat(getActivity(), PreferenceUtils.getString(getActivity(), "userCode") + "aa",0f);
		// Bar values in label order: industry average, this enterprise's cached average, industry
		// minimum.
		float[] y = {
				queryThanElectricity.get(0).getIndustryAvgBill(),
				PreferenceUtils.getFloat(getActivity(), PreferenceUtils.getString(getActivity(), "userCode") + "a",0f),
				queryThanElectricity.get(0).getIndustryMinAvgBill()
				};
		// 本企业比行业电费少
		if (thanSameIndustry < 0) {
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.tv__color_red));
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_shanxing));
			tv_enterpriseAvgbill_unit.setTextColor(getResources().getColor(R.color.tv__color_red));
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.tv__color_green));
			img_up_down.setImageDrawable(getResources().getDrawable(R.drawable.elec_down));
			zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.dianmifeng_down));
			mBarData = getBarData(3, PreferenceUtils.getFloat(getActivity(),PreferenceUtils.getString(getActivity(),"userCode") + "a",0f), y);
			
		} else {
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.tv__color_red));
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_shanxing));
			tv_enterpriseAvgbill_unit.setTextColor(getResources().getColor(R.color.tv__color_red));
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.tv__color_red));
			img_up_down.setImageDrawable(getResources().getDrawable(R.drawable.elec_up));
			zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_zhedian));
			mBarData = getBarData(3, queryThanElectricity.get(0).getIndustryAvgBill(), y);
		}
		// A cached average of zero overrides the branch above with no-data icons and text, and
		// hides the arrow and unit; the names are still filled in.
		if(PreferenceUtils.getFloat(getActivity(), PreferenceUtils.getString(getActivity(),"userCode") + "a",(float)0) == 0){
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.nodata_shanxing));
	        zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.nodata_zhedian));
			img_up_down.setVisibility(View.GONE);
			tv_thanTheSameIndustry.setText("暂无相关数据");
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.text_color));
			tv_enterpriseAvgbill_unit.setVisibility(View.GONE);
			tv_enterpriseAvgbill.setText("暂无相关数据");
			tv_company_name.setText(queryThanElectricity.get(0).getEntName());
			tv_industry_name.setText(queryThanElectricity.get(0).getIndustryName());
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.text_color));
		}else{
			img_up_down.setVisibility(View.VISIBLE);
			tv_enterpriseAvgbill_unit.setVisibility(View.VISIBLE);
			tv_company_name.setText(queryThanElectricity.get(0).getEntName());
			tv_industry_name.setText(queryThanElectricity.get(0).getIndustryName());
            // Shows the cached average through float-to-string conversion, so the number of
            // decimals is not fixed.
            tv_enterpriseAvgbill.setText(PreferenceUtils.getFloat(getActivity(),PreferenceUtils.getString(getActivity(),"userCode") + "a",(float)0) + "");
			tv_thanTheSameIndustry
			.setText(check(String.valueOf(Math.abs(thanSameIndustry) * 100f)) + "%");
		}
		showBarChart(bar_chart, mBarData);
		
	}
	/**
	 * Same display rules as getData, but every figure comes straight from element 0 of the reply
	 * and nothing is cached, so browsing another enterprise leaves the user's cached values
	 * untouched.
	 */
	private void getData2(ArrayList<QueryThanElectricity> queryThanElectricity) {
		Float thanSameIndustry = queryThanElectricity.get(0).getThanTheSameIndustry();
		float[] y = {
				queryThanElectricity.get(0).getIndustryAvgBill(),
				queryThanElectricity.get(0).getEnterpriseAvgBill(),
				queryThanElectricity.get(0).getIndustryMinAvgBill()
				};// 柱状图数据
		// 本企业比行业电费少
		if (thanSameIndustry < 0) {
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.tv__color_red));
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_shanxing));
			tv_enterpriseAvgbill_unit.setTextColor(getResources().getColor(R.color.tv__color_red));
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.tv__color_green));
			img_up_down.setImageDrawable(getResources().getDrawable(R.drawable.elec_down));
			zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.dianmifeng_down));
			mBarData = getBarData(3, queryThanElectricity.get(0).getEnterpriseAvgBill(), y);
		} else {
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.tv__color_red));
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_shanxing));
			tv_enterpriseAvgbill_unit.setTextColor(getResources().getColor(R.color.tv__color_red));
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.tv__color_red));
			img_up_down.setImageDrawable(getResources().getDrawable(R.drawable.elec_up));
			zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.bidianfei_zhedian));
			mBarData = getBarData(3, queryThanElectricity.get(0).getIndustryAvgBill(), y);
		}
		
		// Zero for the enterprise average selects the no-data display, as the cached value does in
		// getData.
		if(queryThanElectricity.get(0).getEnterpriseAvgBill() == 0){
			shanxing_icon.setImageDrawable(getResources().getDrawable(R.drawable.nodata_shanxing));
	        zhedian_icon.setImageDrawable(getResources().getDrawable(R.drawable.nodata_zhedian));
			img_up_down.setVisibility(View.GONE);
			tv_thanTheSameIndustry.setText("暂无相关数据");
			tv_thanTheSameIndustry.setTextColor(getResources().getColor(R.color.text_color));
			tv_enterpriseAvgbill_unit.setVisibility(View.GONE);
			tv_enterpriseAvgbill.setText("暂无相关数据");
			tv_company_name.setText(queryThanElectricity.get(0).getEntName());
			tv_industry_name.setText(queryThanElectricity.get(0).getIndustryName());
			tv_enterpriseAvgbill.setTextColor(getResources().getColor(R.color.text_color));
		}else{
			img_up_down.setVisibility(View.VISIBLE);
			tv_enterpriseAvgbill_unit.setVisibility(View.VISIBLE);
			tv_company_name.setText(queryThanElectricity.get(0).getEntName());
			tv_industry_name.setText(queryThanElectricity.get(0).getIndustryName());
            tv_enterpriseAvgbill.setText(queryThanElectricity.get(0).getEnterpriseAvgBill().toString());
            tv_thanTheSameIndustry
			.setText(check(String.valueOf(Math.abs(thanSameIndustry) * 100f)) + "%");
		}
		
		showBarChart(bar_chart, mBarData);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens enterprise search with request code 0; the choice comes back through
		// onActivityResult, which switches on the result code.
		case R.id.fram_layout:{
			 Intent intent = new Intent(getActivity(),SearchEntActivity.class);
			 startActivityForResult(intent, 0);
		}
			break;
		case R.id.lin_add_elec:{
			 // Ignored until a reply has been parsed; the first record's name, industry average
			 // and industry name go to the next screen.
			 if(queryThanElectricities == null){
				 break;
			 }
			 Intent intent = new Intent(getActivity(),ComEleFeesActivity.class);
			 intent.putExtra("entName", queryThanElectricities.get(0).getEntName());
			 intent.putExtra("industryAvgBill", queryThanElectricities.get(0).getIndustryAvgBill().toString());
			 intent.putExtra("industryName", queryThanElectricities.get(0).getIndustryName());
			 intent.putExtra("isback", "1");
			 startActivity(intent);
		}
		break;
		// Starts login and finishes the host activity, so this screen is not left on the back
		// stack.
		case R.id.login_btn:
		{
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			MainActivity.setVisibilityHindIcon();
			startActivity(intent);
			getActivity().finish();
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; result 10 must carry extras with
		// "enterpriseId", or the calls below throw.
		switch (resultCode) {
		case 10:
		{
			enterpriseId = data.getExtras().getString("enterpriseId");
			// Choosing the user's own enterprise reloads through the cached path and shows the add
			// button; any other id uses RequestUri2 and hides it.
			if(enterpriseId.equals(PreferenceUtils.getString(getActivity(), "entId"))){
				RequestUri();
				lin_add_elec.setVisibility(View.VISIBLE);
				MainActivity.setVisibilityHindIcon();
			}else{
				RequestUri2(enterpriseId);
				lin_add_elec.setVisibility(View.GONE);
				MainActivity.setVisibilityIcon();
			}
		}
			break;
		default:
			break;
		}
	}

	// 比电费（指定企业）
	private void RequestUri2(String enterpriseId) {
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map map = new HashMap();
		map.put("enterpriseId", enterpriseId);
		map.put("enterprisePower", enterprisePower);
		map.put("enterpriseElectr", enterpriseElectr);
		map.put("timesTamp", date);
		map.put("userCode", PreferenceUtils.getString(getActivity(), "userCode"));
		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getActivity(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IRequest.get(TAG2,"http://203.0.113.10:38080/dmf/appElectrfeesAction/queryThanElectricity.do", map,this);
	}

	@Override
	public void changeIcon() {
		RequestUri();
		lin_add_elec.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Formats a numeric string to exactly two decimals with DecimalFormat's default half-even
	 * rounding, e.g. "12.5" gives "12.50" and "3.14159" gives "3.14"; input that
	 * Double.parseDouble rejects throws NumberFormatException.
	 */
	public String check(String string) {
		DecimalFormat df = new DecimalFormat("0.00");
		double ff = Double.parseDouble(string);
		return df.format(ff);

	}
}
