/*
 * Shows one device's meter readings for a single day, with one tab per distinct receive time.
 * onCreate makes today the range and calls RequestUri, which sends a signed GET. requestSuccess
 * parses the reply and groups the records by receive time into static parallel lists. It then
 * drops old DevHistoryFragment pages and rebuilds the radio-button tab strip and the ViewPager
 * adapter, whose getItem packs one group into each fragment's arguments. setListener keeps tabs
 * and pager in step, and picking a date or receiving the refresh broadcast repeats the request for
 * the chosen day.
 */
package com.cylelix.elecbee.meter_reading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.DevHistoryInfo;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.fragment.DevHistoryFragment;
import com.cylelix.elecbee.ui.myview.MyDialog;
import com.cylelix.elecbee.ui.myview.SyncHorizontalScrollView;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles its own back and date-label clicks, and receives both network callbacks, matched by
 * the request tag TAG.
 */
public class DevHistoryActivity extends CheckRecordPermissionsActivity implements RequestListener, View.OnClickListener{

	private ImageView back;
	private SyncHorizontalScrollView mHsv;
	private ViewPager mViewPager;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;

	private TextView time_picker;

	private RelativeLayout top;


	/**
	 * Lists without "list" in their name fill for one time group and are then moved into the
	 * matching *list field. After grouping, index j of each *list lines up with newtime.get(j) and
	 * with tab j. They are static so the static TabFragmentPagerAdapter can read them.
	 */
	private static ArrayList<String> unit = new ArrayList<String>();
	private static ArrayList<String> parmsids = new ArrayList<String>();
	private static ArrayList<ArrayList<String>> parmsidslist = new ArrayList<ArrayList<String>>();
	private static ArrayList<ArrayList<String>> unitlist=new ArrayList<ArrayList<String>>();
	private static ArrayList<DevHistoryInfo> devHistoryInfos = new ArrayList<DevHistoryInfo>();
	private static ArrayList<ArrayList<String>> devXSlist=new ArrayList<ArrayList<String>>();

	/**
	 * time holds every record's receive time. newtime holds the sorted distinct values, and its
	 * size is the number of tabs and pages.
	 */
	private static ArrayList<String> time = new ArrayList<String>();
	private static ArrayList<String> newtime = new ArrayList<String>();
	private static ArrayList<String> XS = new ArrayList<String>();
	private static ArrayList<String> newXS = new ArrayList<String>();
	private static ArrayList<String> devXS = new ArrayList<String>();

	/**
	 * devName collects device names across groups. newdevName holds distinct names and is passed
	 * whole to every page.
	 */
	private static ArrayList<String> devName = new ArrayList<String>();
	private static ArrayList<String> newdevName = new ArrayList<String>();
	private static ArrayList<String> parms = new ArrayList<String>();
	private static ArrayList<ArrayList<String>> parmslist = new ArrayList<ArrayList<String>>();
	private static ArrayList<String> orgdatas = new ArrayList<String>();
	private static ArrayList<ArrayList<String>> orgdataslist = new ArrayList<ArrayList<String>>();

	private static ArrayList<String> id = new ArrayList<String>();
	private static ArrayList<ArrayList<String>> idlist=new ArrayList<ArrayList<String>>();


	private TextView title;
	private LayoutInflater mInflater;

	private RelativeLayout rl_nav;
	private int currentIndicatorLeft = 0;
	/**
	 * Public static so the current page index outlives the listener that sets it. onPageSelected
	 * writes it; the radio listener's parameter of the same name shadows it.
	 */
	public static int checkedId = 0;
	/**
	 * Set in findViewById to a quarter of the display width, so four tabs fill the strip.
	 */
	private int indicatorWidth;
	private TabFragmentPagerAdapter mAdapter;
	public static final String ARGUMENTS_NAME = "arg";

	/**
	 * Tag passed to IRequest.get. requestSuccess acts only when the returned tag equals it, which
	 * works because both box to Integer 10.
	 */
	private final int TAG = 10;
	private SimpleDateFormat sDateFormat;
	private String date;


	private static String eneType ;

	private static String devId;
	private static String meterId;

	private String startTime="";
	private String endTime="";

    /**
     * Taken from MyApplication's stored screen size when the activity object is built.
     */
    int width = MyApplication.screenWidth;
    int height = MyApplication.screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devhistory);
		// Kept in a static field so the pager adapter can pass eneType to each page.
		eneType = getIntent().getStringExtra("eneType");

		// With this pattern the first ten characters are yyyy-MM-dd. Both ends of the range get
		// that day, so the first query covers today only.
		sDateFormat = new SimpleDateFormat("yyyy-MM-ddHHmmss");
		date = sDateFormat.format(new Date());
		startTime = date.subSequence(0, 10).toString();
		endTime = date.subSequence(0, 10).toString();
		// Must run before RequestUri: findViewById cuts the date label out of the dashed form of
		// date, and RequestUri overwrites date with the dash-free yyyyMMddHHmmss form.
		findViewById();

		RequestUri(startTime, endTime);
	}

	//网络请求
	private void RequestUri(String startTime1,String endTime1) {
		// The dash-free timestamp is sent as timesTamp and is also fed into the signature, so both
		// carry the same value.
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());
		Map<String, Object> map = new HashMap<>();

		map.put("startTime", startTime1);
		map.put("endTime", endTime1);
		// eneType, meterId and devId are read again from the launching intent on every call, so a
		// refresh queries the same meter and device.
		map.put("eneType", getIntent().getStringExtra("eneType"));
		map.put("meterId", getIntent().getStringExtra("meterId"));
		map.put("page", "1");
		// Asks for the first page of at most 500 records. Nothing here fetches further pages.
		map.put("pageSize", "500");
		map.put("devId", getIntent().getStringExtra("devId"));
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("timesTamp", date);
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		try {
			// Signs timestamp plus "-" plus userCode with AESOperator. If encryption throws, the
			// request is sent without a signature key.
			map.put("signature", AESOperator.encrypt(date+"-"+PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replies come back on requestSuccess or requestError with tag TAG.
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterDatasByDate.do",
				map, this);
	}


	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clicking the matching radio button runs the checked-change listener, which moves
				// the indicator and scrolls the strip. Its setCurrentItem then targets the page
				// already shown.
				if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
				checkedId = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Called before the listener is attached, so the first tab is checked without running the
		// animation or scroll.
		rg_nav_content.check(0);
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId here is the radio button's id. initNavigationHSV sets each button's id
				// to its index, so the id doubles as the child position and the page number.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					// Slides the indicator from its last left edge to the chosen button's left
					// edge. setFillAfter keeps it there after the 100 ms animation, and
					// currentIndicatorLeft records the spot as the next start.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
							0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_nav_indicator.startAnimation(animation);

					mViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					// Scroll target is the chosen tab's left edge minus the left edge of child
					// min(tab count − 1, 3). With tabs w wide and six tabs, choosing tab 5 gives
					// 5w − 3w = 2w, so tabs 2 to 5 are in view and tab 5 sits at the right. Tabs 0
					// and 1 use 0 as their edge, giving a target at or below zero.
					if (newtime.size() == 1) {
						mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) -
								((RadioButton) rg_nav_content.getChildAt(0)).getLeft(), 0);
					} else if (newtime.size() == 2) {
						mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) -
								((RadioButton) rg_nav_content.getChildAt(1)).getLeft(), 0);
					} else if (newtime.size() == 3) {
						mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) -
								((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
					}else {
						mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) -
								((RadioButton) rg_nav_content.getChildAt(3)).getLeft(), 0);
					}

				}
			}
		});
	}

	/**
	 * Rebuilds the tab buttons from newtime first, then sets a fresh adapter, so the pager's page
	 * count matches the tab count.
	 */
	private void initView() {
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initNavigationHSV();//添加顶部时间标签

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	@SuppressLint("InflateParams")
	private void initNavigationHSV() {
  		// Clears the old buttons so a new query does not stack tabs from the previous day.
  		rg_nav_content.removeAllViews();
        for(int i=0;i<newtime.size();i++){
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id equals the index, which the checked-change listener relies on when it calls
            // getChildAt(checkedId).
            rb.setId(i);
            // The label is the receive time from index 11 onward.
            rb.setText(newtime.get(i).substring(11));
			// Each button is a quarter of the screen wide, the same width as the indicator, so the
			// indicator covers exactly one tab.
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }

	}
	private void findViewById() {
		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;

		top = (RelativeLayout) findViewById(R.id.top);
		time_picker = (TextView) findViewById(R.id.time_picker);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		back = (ImageView) findViewById(R.id.back);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		// Builds the label as year年month月day日 from the dashed date set in onCreate. showDatePicker
		// turns this form back into yyyy-MM-dd.
		time_picker.setText(date.substring(0,4)+"年"+date.substring(5,7)+"月"+date.substring(8,10)+"日");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Heights, padding and icon bounds are fixed fractions of the stored screen width and
		// height, so the layout scales with the device.
		int time_picker_height = (int)(height*0.06866197183098592);
		int mHsv_height = (int)(height*0.05457746478873239);
		int padding = (int)(width*0.0234375);
		int btn_width = (int)(width*0.09375);
		int btn_height = (int)(width*0.09375);
		time_picker.getLayoutParams().height = time_picker_height;
		mHsv.getLayoutParams().height = mHsv_height;
		top.getLayoutParams().height =  (int)(height*0.07922535211267606);
		top.setPadding(padding,0,padding,0);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		// setCompoundDrawables needs explicit bounds, which setBounds gives here; without them the
		// icon would not be drawn at the intended size.
		Drawable drawable = getResources().getDrawable(R.drawable.dev_detail);
		drawable.setBounds(0,0,(int)(width*0.046875),(int)(height*0.023767605633802816));
		time_picker.setCompoundDrawables(drawable,null,null,null);

		indicatorWidth = (int) (dm.widthPixels /4);
		android.view.ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);

		// Hands the activity to the custom scroll view; its use of it is not shown here.
		mHsv.setSomeParam(this);
		back.setOnClickListener(this);
		time_picker.setOnClickListener(this);

	}

	/**
	 * Applies the same screen-proportional sizes as findViewById, without looking up views or
	 * setting listeners.
	 */
	private void resizeViews(){
		int width = MyApplication.screenWidth;
		int height = MyApplication.screenHeight;

		int time_picker_height = (int)(height*0.06866197183098592);
		int mHsv_height = (int)(height*0.05457746478873239);
		int padding = (int)(width*0.0234375);
		int btn_width = (int)(width*0.09375);
		int btn_height = (int)(width*0.09375);
		time_picker.getLayoutParams().height = time_picker_height;
		mHsv.getLayoutParams().height = mHsv_height;
		top.getLayoutParams().height = (int)(height*0.07922535211267606);
		top.setPadding(padding, 0, padding, 0);
		back.getLayoutParams().width = btn_width;
		back.getLayoutParams().height = btn_height;
		Drawable drawable = getResources().getDrawable(R.drawable.dev_detail);
		drawable.setBounds(0,0,(int)(width*0.046875),(int)(height*0.023767605633802816));
		time_picker.setCompoundDrawables(drawable, null, null, null);
	}

	//网络请求返回
	@Override
	public void requestSuccess(Object tag, String json) {
		if (tag.equals(TAG)) {
			// A status of false shows the server's msg as a toast and leaves the current tabs and
			// pages unchanged.
			if (JsonUtils.getJsonValue(json, "status").equals(true)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// A reply with exactly two top-level keys is treated as having no meter data.
				// Every list is emptied, the strip is hidden and the old pages are removed.
				// initView then leaves no tabs and a zero-page adapter. setListener is not called
				// in this branch.
				if (jsonObject.length()==2){
					mHsv.setVisibility(View.INVISIBLE);
					Toast.makeText(getBaseContext(),	"没有抄表记录!", Toast.LENGTH_SHORT).show();
					devHistoryInfos = new ArrayList<DevHistoryInfo>();

					time = new ArrayList<String>();
					newtime = new ArrayList<String>();
					XS = new ArrayList<String>();
					newXS = new ArrayList<String>();
					devName = new ArrayList<String>();
					newdevName = new ArrayList<String>();
					parms = new ArrayList<String>();
					parmslist = new ArrayList<ArrayList<String>>();
					orgdatas = new ArrayList<String>();
					orgdataslist = new ArrayList<ArrayList<String>>();
					unit = new ArrayList<String>();
					unitlist=new ArrayList<ArrayList<String>>();
					devXS = new ArrayList<String>();
					devXSlist=new ArrayList<ArrayList<String>>();
					id = new ArrayList<String>();
					idlist=new ArrayList<ArrayList<String>>();
					parmsids = new ArrayList<String>();
					parmsidslist = new ArrayList<ArrayList<String>>();


					devHistoryInfos.clear();
					time.clear();
					newtime.clear();
					XS.clear();
					newXS.clear();
					newdevName.clear();
					parms.clear();
					parmslist.clear();
					orgdatas.clear();
					orgdataslist.clear();
					unit.clear();
					unitlist.clear();
					devXS.clear();
					devXSlist.clear();
					id.clear();
					idlist.clear();
					parmsids.clear();
					parmsidslist.clear();

					// Removing the existing DevHistoryFragment pages stops FragmentPagerAdapter
					// from reusing pages built from the previous data.
					List<Fragment> list = getSupportFragmentManager().getFragments();
					if (list != null) {
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						for (Fragment ft : list) {
							if (ft instanceof DevHistoryFragment) {
								transaction.remove(ft);
							}
						}
						transaction.commit();
					}
					initView();

				}else {
					mHsv.setVisibility(View.VISIBLE);
					try {
						// Fresh list objects are assigned before parsing, so data from an earlier
						// query does not mix into this one.
						devHistoryInfos = new ArrayList<DevHistoryInfo>();

						time = new ArrayList<String>();
						newtime = new ArrayList<String>();
						XS = new ArrayList<String>();
						newXS = new ArrayList<String>();
						devName = new ArrayList<String>();
						newdevName = new ArrayList<String>();
						parms = new ArrayList<String>();
						parmslist = new ArrayList<ArrayList<String>>();
						orgdatas = new ArrayList<String>();
						orgdataslist = new ArrayList<ArrayList<String>>();
						unit = new ArrayList<String>();
						unitlist = new ArrayList<ArrayList<String>>();
						devXS = new ArrayList<String>();
						devXSlist = new ArrayList<ArrayList<String>>();
						id = new ArrayList<String>();
						idlist = new ArrayList<ArrayList<String>>();
						parmsids = new ArrayList<String>();
						parmsidslist = new ArrayList<ArrayList<String>>();

						JSONObject jsonObject1 = new JSONObject(json);
						JSONObject jsonObject2 = jsonObject1.getJSONObject("meterData");
						JSONArray jsonArray = jsonObject2.getJSONArray("list");
						// The records arrive under meterData.list and are mapped into
						// DevHistoryInfo objects by JsonUtils.getArray.
						devHistoryInfos.addAll(JsonUtils.getArray(jsonArray.toString(), DevHistoryInfo.class));

						// devId and meterId are taken from the first record and passed to every
						// page.
						devId = devHistoryInfos.get(0).getDevId();
						meterId = devHistoryInfos.get(0).getMeterId();

						for (int i = 0; i < devHistoryInfos.size(); i++) {
							time.add(devHistoryInfos.get(i).getReceiveTime());
							XS.add(devHistoryInfos.get(i).getDevXS());
						}

						// Sorting first, then keeping the first time each value is seen, makes
						// newtime ascending and free of duplicates. For example, sorted times [T1,
						// T1, T2] give newtime [T1, T2].
						Collections.sort(time);

						HashSet<String> set = new HashSet<String>();
						for (String element : time) {
							if (set.add(element)) {
								newtime.add(element);
							}
						}

						// For each distinct time, every record with that receive time is gathered
						// into the parallel lists, in record order. For example, records p1@T1,
						// p3@T2, p2@T1 give parmslist [[p1, p2], [p3]].
						for (int j = 0; j < newtime.size(); j++) {
							for (int i = 0; i < devHistoryInfos.size(); i++) {
								if (devHistoryInfos.get(i).getReceiveTime().equals(newtime.get(j))) {

									devName.add(devHistoryInfos.get(i).getDevNm());
									parms.add(devHistoryInfos.get(i).getDevParamName());
									orgdatas.add(devHistoryInfos.get(i).getOrigData());
									unit.add(devHistoryInfos.get(i).getDevParamUnit());
									devXS.add(devHistoryInfos.get(i).getDevXS());
									id.add(devHistoryInfos.get(i).getId());
									parmsids.add(devHistoryInfos.get(i).getDevParamId());
								}
							}

							// set1 is rebuilt for each time, while devName keeps growing across
							// times; each pass appends devName's distinct names to newdevName.
							HashSet<String> set1 = new HashSet<String>();
							for (String element : devName) {
								if (set1.add(element)) {
									newdevName.add(element);
								}
							}

							// Each group's lists are stored, and new lists are started below, so
							// the next time group does not write into lists already stored.
							parmslist.add(parms);
							orgdataslist.add(orgdatas);
							unitlist.add(unit);
							devXSlist.add(devXS);
							idlist.add(id);
							parmsidslist.add(parmsids);

							parms = new ArrayList<String>();
							orgdatas = new ArrayList<String>();
							unit = new ArrayList<String>();
							devXS = new ArrayList<String>();
							id = new ArrayList<String>();
							parmsids = new ArrayList<String>();
						}

						List<Fragment> list = getSupportFragmentManager().getFragments();
						if (list != null) {
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							for (Fragment ft : list) {
								if (ft instanceof DevHistoryFragment) {
									transaction.remove(ft);
								}
							}
							// commitNow removes the pages at once, before initView sets the new
							// adapter, so the adapter cannot find and reuse them by tag.
							transaction.commitNow();
						}


						initView();

						// Listeners are attached only after the new buttons exist, because
						// setListener checks child 0 and reads button positions.
						setListener();

					} catch (JSONException e) {
						e.printStackTrace();
					}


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

		// Tells "request failed" apart from "no network" by checking connectivity at the time of
		// the error.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true shows the inflated menu.
		return true;
	}


	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.time_picker:
				// Opens the date dialog bound to the date label.
				showDatePicker(time_picker);
				break;
		}

	}

	private void showDatePicker(final TextView tv) {

		MyDialog dialog = new MyDialog(this,R.style.Dialog,tv,false,0,
				new MyDialog.LeaveMyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.tv_confirm:
								// Turns the label's year年month月day日 form into yyyy-MM-dd, matching
								// the form onCreate sends. The same day is used as both start and
								// end before the query is re-run.
								startTime = tv.getText().toString().replace("年","-").replace("月","-").replace("日", "");
								endTime = tv.getText().toString().replace("年","-").replace("月","-").replace("日", "");
								RequestUri(startTime, endTime);
								break;

						}
					}
				});
		dialog.show();

	}

	/**
	 * Static, so it reads the activity's static lists rather than instance state. Page position is
	 * used as the index into each *list, which stays valid because getCount is newtime.size().
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each page gets its own time group's lists, plus the shared newdevName, newtime and
			// the full parmsidslist, along with devId, meterId and eneType.
			Fragment ft = new DevHistoryFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("list",newdevName);
			bundle.putInt("item", position);
			bundle.putString("eneType",eneType);

			bundle.putStringArrayList("parmslist", parmslist.get(position));
			bundle.putStringArrayList("orgdataslist", orgdataslist.get(position));
			bundle.putStringArrayList("unitlist",unitlist.get(position));
			bundle.putStringArrayList("devXSlist",devXSlist.get(position));
			bundle.putStringArrayList("receiveTime",newtime);
			bundle.putStringArrayList("idlist",idlist.get(position));
			bundle.putStringArrayList("parmsidslist",parmsidslist.get(position));
			bundle.putSerializable("parmsidslistall",parmsidslist);
			bundle.putString("devId", devId);
			bundle.putString("meterId", meterId);

			ft.setArguments(bundle);
			return ft;
		}

		@Override
		public int getCount() {
			return newtime.size();
		}

		@Override
		public long getItemId(int position) {
			// Page ids come from the receive-time string. A page for a different time gets a
			// different fragment tag rather than an old page kept at that position.
			return newtime.get(position).hashCode();
		}

	}


	@Override
	protected void onStart() {
		// Listens for the History refresh action only while started. onStop unregisters the same
		// receiver, keeping register and unregister paired.
		filter_update.addAction("com.bcinfo.pv.ui.History");
		registerReceiver(receiver_update, filter_update);
		super.onStart();

	}

	// 注册广播
	IntentFilter filter_update = new IntentFilter();
	UpdateReceiver receiver_update = new UpdateReceiver();

	@Override
	protected void onStop() {
		unregisterReceiver(receiver_update);
		super.onStop();
	}

	// 定义内部广播类
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bcinfo.pv.ui.History")) {
				// Repeats the query for the date range last used, so a refresh keeps the chosen
				// day.
				RequestUri(startTime, endTime);
			}
		}

	}

	//输入框聚焦处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down events are checked. super.dispatchTouchEvent still runs for every event,
		// so the touch reaches its target either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
			if (isShouldHideKeyboard(v, ev)) { // 判断用户点击的是否是输入框以外的区域
				hideKeyboard(v.getWindowToken()); // 收起键盘
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch falls outside its window bounds.
	 * A touch on any edge counts as outside because the comparisons are strict. A null or
	 * non-EditText focus returns false.
	 */
	final private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], // 得到输入框在屏幕中上下左右的位置
					top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	final private void hideKeyboard(IBinder token) {
		if (token != null) { // 得到InputMethodManager的实例
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly. A null token
			// skips the call.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
