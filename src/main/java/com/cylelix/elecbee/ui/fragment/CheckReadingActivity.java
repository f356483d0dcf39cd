/*
 * Shows one tab per meter, each with its reading rate, loaded from a signed server request, and a
 * pager with one DevInfoFragment per meter. onCreate binds and sizes the views from screen
 * fractions, then posts RequestUri. A successful answer replaces the static meterInfos list,
 * rebuilds two matching rows of radio buttons (names with icons on top, rates below) and a new
 * pager adapter, then attaches listeners. Those listeners keep both rows, the sliding indicator,
 * the tab scroll position and the pager on the same index. The request runs again from onResume
 * when the "another" preference is set, and whenever the devInfo broadcast arrives.
 */
package com.cylelix.elecbee.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.bean.EnergyType;
import com.cylelix.elecbee.bean.MeterInfo;
import com.cylelix.elecbee.company_center.activity.MeterParamsSettingActivity;
import com.cylelix.elecbee.meter_reading.CheckRecordPermissionsActivity;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.myview.SyncHorizontalScrollView;
import com.cylelix.elecbee.ui.myview.Viewpager;
import com.cylelix.elecbee.util.AESOperator;
import com.cylelix.elecbee.util.AndroidUtils;
import com.cylelix.elecbee.util.FormatJSON;
import com.cylelix.elecbee.util.JsonUtils;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RequestListener, so answers to the meter request come back to requestSuccess or
 * requestError, and as the click listener for the title and add areas.
 */
public class CheckReadingActivity extends CheckRecordPermissionsActivity implements RequestListener,View.OnClickListener {
	/**
	 * Tag passed with the meter request; requestSuccess handles an answer only when its tag equals
	 * this value (an autoboxed Integer 10).
	 */
	private final int TAG = 10;
	/**
	 * Screen size read from the application when the activity is constructed; icon, divider and
	 * title sizes are fractions of it, while findViewById reads DisplayMetrics directly for the
	 * tab areas.
	 */
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	/** ViewPager左右按钮图像 */

	private ImageView iv_nav_left, iv_nav_right;
	/** Tab及其内容栏 */
	private RelativeLayout rl_tab,rl_ta1b,rel_add;
	
	private LinearLayout	rel_title;
	private LinearLayout lin_add;
	/** 顶部可滑动的用于放置Tab的HorizontalScrollView */
	private SyncHorizontalScrollView mHsv;
	/** 所显示的内容视图 */
	private Viewpager mViewPager;
	/** mViewPager的适配器 */
	private TabFragmentPagerAdapter mAdapter;
	/** Tab的那个引导线 */
	private ImageView iv_nav_indicator;
	/**
	 * A quarter of the display width, set in findViewById; every tab button and the indicator take
	 * this width.
	 */
	private int indicatorWidth;
	/**
	 * X position where the indicator's last animation ended; each checked change animates from
	 * here and then stores the new button's left.
	 */
	private int currentIndicatorLeft = 0;

	private ImageView add_img, back_img;
	ImageView img_add;

	ImageLoader imageLoader;



	private RadioGroup rg_nav_content,rg_nav_content1;
	private LayoutInflater mInflater;
	private TextView  title;
	private SimpleDateFormat sDateFormat;
	private String date;
    public static final String ARGUMENTS_NAME = "arg";
	private float mLastMotionX;
    private float mLastMotionY;
    private boolean mIsBeingDragged=true;
    private float xDistance, yDistance;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById runs before the request is posted, because the response handlers use the
		// bound views and indicatorWidth.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkreading_fragment);
		PreferenceUtils.setBoolean(getBaseContext(), "isNew",true);
		imageLoader = ImageLoader.getInstance();
		findViewById();
		// A zero-delay post still runs RequestUri as a later main-thread message, after onCreate
		// has returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				RequestUri();
			}
		}, 0);

	}
	private void setListener()
    {
    	// Must run only after initNavigationHSV has filled both groups, because check(0) and both
    	// listeners index buttons by position; requestSuccess calls it right after initView.
    	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // A swipe clicks the button at the same index in both rows; clicking an unchecked
                // RadioButton checks it, which fires the checked-change listeners below. The child
                // count test skips a row that has no button at that position.
                if(rg_nav_content!=null&&rg_nav_content.getChildCount()>position)
                {
                	((RadioButton)rg_nav_content.getChildAt(position)).performClick();

                }
                if(rg_nav_content1!=null&&rg_nav_content1.getChildCount()>position)
                {
                	((RadioButton)rg_nav_content1.getChildAt(position)).performClick();

                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
 
            }
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    	// Button ids equal their index, so check(0) selects the first tab; it runs before the
    	// listener is attached, so the first selection plays no animation.
    	rg_nav_content.check(0);
    	rg_nav_content
        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
            	meterInfos.size();
        		
        		
        		
        			// checkedId doubles as the child index because initNavigationHSV set each
        			// button's id to its position.
        			if (rg_nav_content.getChildAt(checkedId) != null) {
    					// Slides the indicator from its last left to the chosen button's left over
    					// 100 ms; fillAfter keeps it drawn at the end point, since its layout
    					// position never changes.
    					TranslateAnimation animation = new TranslateAnimation(
    							currentIndicatorLeft,
    							((RadioButton) rg_nav_content.getChildAt(checkedId))
    									.getLeft(), 0f, 0f);
    					animation.setInterpolator(new LinearInterpolator());
    					animation.setDuration(100);
    					animation.setFillAfter(true);
    					iv_nav_indicator.startAnimation(animation);
    					mViewPager.setCurrentItem(checkedId);
    					currentIndicatorLeft = ((RadioButton) rg_nav_content
    							.getChildAt(checkedId)).getLeft();			
    				// Scroll target is the chosen tab's left minus the left of child 0, 1 or 2 (by
    				// meter count), and only for tabs above 1. Example: on a 1080-px screen the
    				// tabs are 270 wide with lefts 0, 270, 540, 810; with four meters, picking tab
    				// 3 gives 810 - 540 = 270, one tab width, while tab 0 or 1 gives 0 - 540.
    				if(meterInfos.size() == 1){
                    	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content
                    			.getChildAt(0)).getLeft(), 0);
                }else if(meterInfos.size() == 2){
                	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content
                    			.getChildAt(1)).getLeft(), 0);
                }else{
                	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content
                    			.getChildAt(2)).getLeft(), 0);
                }
                }
            }
        });
    	rg_nav_content1.check(0);
    	rg_nav_content1
        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                        // Mirrors the first row's listener with the same indicator,
                        // currentIndicatorLeft and scroll rule, so picking a rate button moves the
                        // pager just as a name button does.
                        if (rg_nav_content1.getChildAt(checkedId) != null) {
    					TranslateAnimation animation = new TranslateAnimation(
    							currentIndicatorLeft,
    							((RadioButton) rg_nav_content1.getChildAt(checkedId))
    									.getLeft(), 0f, 0f);
    					animation.setInterpolator(new LinearInterpolator());
    					animation.setDuration(100);
    					animation.setFillAfter(true);
    					iv_nav_indicator.startAnimation(animation);
    					mViewPager.setCurrentItem(checkedId);
    					currentIndicatorLeft = ((RadioButton) rg_nav_content1
    							.getChildAt(checkedId)).getLeft();			
    				if(meterInfos.size() == 1){
                    	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content1
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content1
                    			.getChildAt(0)).getLeft(), 0);
                }else if(meterInfos.size() == 2){
                	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content1
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content1
                    			.getChildAt(1)).getLeft(), 0);
                }else{
                	mHsv.smoothScrollTo((checkedId>1?((RadioButton) rg_nav_content1
    							.getChildAt(checkedId)).getLeft():0) - ((RadioButton) rg_nav_content1
                    			.getChildAt(2)).getLeft(), 0);
                }
                }
            }
        });
    }
	/** 为ViewPager和Tab加载数据 */
	private void initView() {
		// Builds the tab rows before the adapter; a new adapter is created on every successful
		// request.
		mInflater =LayoutInflater.from(getBaseContext());
		initNavigationHSV();
		mAdapter = new TabFragmentPagerAdapter(getBaseContext(),
				getSupportFragmentManager(), meterInfos);
		mViewPager.setAdapter(mAdapter);
		// Keeps every meter's page alive once created, so switching tabs does not rebuild
		// fragments; ViewPager raises a limit below 1 to 1, as with an empty list.
		mViewPager.setOffscreenPageLimit(meterInfos.size());
	}

	/** 为Tab布局 */
	private void initNavigationHSV() {
		
		// Cleared first because RequestUri can run again (onResume, broadcast), and the rows would
		// otherwise gain duplicate buttons.
		rg_nav_content.removeAllViews();
		rg_nav_content1.removeAllViews();
		
		
			for (int i = 0; i < meterInfos.size(); i++) {
				
				// Inflated with a null parent, so layout params are set explicitly below before
				// the button is added.
				RadioButton rb = (RadioButton) mInflater.inflate(
						R.layout.nav_radiogroup_item, null);
				 RadioButton rb1 = (RadioButton)mInflater.inflate(R.layout.nav_radiogroup_item2, null);
					// Padding and divider sizes are fractions of the screen; for a 1080 x 1000
					// screen the top padding is (int)26.4 = 26 px and the divider is 3 px wide and
					// 154 px tall.
					rb.setPadding(0, (int) (0.02640845070422535*height), 0, 0);
					Drawable drawable_line = getResources().getDrawable(R.drawable.dev_vertical_line);
			          drawable_line.setBounds(0, 0, (int)(0.003125*width), (int)(0.15492957746478872*height));
				 // Each known image name sizes its icon to 6.25% of the width by about 3.5% of the
				 // height, then attaches it on top with the divider on the right. The default
				 // branch, hit by an empty or unknown name, leaves the button with neither icon
				 // nor divider.
				 switch (getPicName(meterInfos.get(i).getEneType())) {
				case "cyshui.png":
					Drawable drawable_shui = getResources().getDrawable(R.drawable.cyshui);
		          drawable_shui.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
		          rb.setCompoundDrawables(null, drawable_shui, drawable_line, null);
					break;
				case "yskq.png":
					Drawable drawable_qi = getResources().getDrawable(R.drawable.yskq);
			          drawable_qi.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_qi, drawable_line, null);
					break;
				case "eyht.png":
					Drawable drawable_ye = getResources().getDrawable(R.drawable.eyht);
			          drawable_ye.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_ye, drawable_line, null);
					break;
				case "trq.png":
					Drawable drawable_trq = getResources().getDrawable(R.drawable.trq);
			          drawable_trq.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_trq, drawable_line, null);
					break;
				case "yique.png":
					Drawable drawable_tran = getResources().getDrawable(R.drawable.yique);
			          drawable_tran.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_tran, drawable_line, null);
					break;
				case "dian.png":
					Drawable drawable_dian = getResources().getDrawable(R.drawable.dian);
			          drawable_dian.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_dian, drawable_line, null);
					break;

				case "shui.png":
					Drawable drawable_shuitong = getResources().getDrawable(R.drawable.shui);
			          drawable_shuitong.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_shuitong, drawable_line, null);
					break;
				case "cxswzrl.png":
					Drawable drawable_rshui = getResources().getDrawable(R.drawable.cxswzrl);
			          drawable_rshui.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_rshui, drawable_line, null);
					break;	
				case "rshui.png":
					Drawable drawable_zcyshui = getResources().getDrawable(R.drawable.rshui);
			          drawable_zcyshui.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_zcyshui, drawable_line, null);
					break;
				case "zqd.png":
					Drawable drawable_zqd = getResources().getDrawable(R.drawable.zqd);
			          drawable_zqd.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_zqd, drawable_line, null);
					break;
				case "zqg.png":
					Drawable drawable_zqg = getResources().getDrawable(R.drawable.zqg);
			          drawable_zqg.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_zqg, drawable_line, null);
					break;
				case "zqz.png":
					Drawable drawable_zqz = getResources().getDrawable(R.drawable.zqz);
			          drawable_zqz.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_zqz, drawable_line, null);
					break;
				case "gufeng.png":
					Drawable drawable_gfqi = getResources().getDrawable(R.drawable.gufeng);
			          drawable_gfqi.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_gfqi, drawable_line, null);
					break;
				case "hwater.png":
					Drawable drawable_hwater = getResources().getDrawable(R.drawable.hwater);
			          drawable_hwater.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_hwater, drawable_line, null);
					break;
				case "danqif.png":
					Drawable drawable_danqif = getResources().getDrawable(R.drawable.danqif);
			          drawable_danqif.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_danqif, drawable_line, null);
			          break;
				case "danqiz.png":
					Drawable drawable_danqiz = getResources().getDrawable(R.drawable.danqiz);
			          drawable_danqiz.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_danqiz, drawable_line, null);
			          break;
				case "yangqi.png":
					Drawable drawable_yangqi = getResources().getDrawable(R.drawable.yangqi);
			          drawable_yangqi.setBounds(0, 0, (int)(0.0625*width), (int)(0.035211267605633804*height));
			          rb.setCompoundDrawables(null, drawable_yangqi, drawable_line, null);
			          break;
				default:
					break;
				}
				// The bottom divider uses the same height fraction that findViewById gives
				// rl_ta1b, so it spans that row's height.
				Drawable drawable_line_bottom = getResources().getDrawable(R.drawable.dev_vertical_line);
				drawable_line_bottom.setBounds(0, 0, (int)(0.003125*width), (int)(0.16725352112676056*height));
				rb1.setCompoundDrawables(null, null, drawable_line_bottom, null);
				// Both rows reuse ids 0..n-1; they sit in separate groups, and both listeners rely
				// on id equalling the index.
				rb.setId(i);
				rb1.setId(i);
				rb.setText(meterInfos.get(i).getName());
				// The rate label is "抄表率" followed by the value exactly as returned by the server.
				rb1.setText("抄表率"+meterInfos.get(i).getValue());
				// Separate params for each button, each a quarter of the screen wide and as tall
				// as its group.
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(p);
				rb1.setLayoutParams(p1);
				rg_nav_content.addView(rb);
				rg_nav_content1.addView(rb1);
				
			}

	}

	/**
	 * Binds views and sizes the tab strip to three quarters of the width and the add area to one
	 * quarter, so together they fill the width; on 1080 px that is 810 and 270.
	 */
	private void findViewById() {
		rl_tab = (RelativeLayout)findViewById(R.id.rl_tab);		
		rl_ta1b= (RelativeLayout)findViewById(R.id.rl_ta1b);
		rel_add= (RelativeLayout)findViewById(R.id.rel_add);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);	
		lin_add= (LinearLayout)findViewById(R.id.lin_add);
		rg_nav_content = (RadioGroup)findViewById(R.id.rg_nav_content);
		rg_nav_content1 = (RadioGroup)findViewById(R.id.rg_nav_content1);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		add_img = (ImageView) findViewById(R.id.add_img);
		mViewPager = (Viewpager) findViewById(R.id.mViewPager);

		title = (TextView) findViewById(R.id.title);
		back_img = (ImageView) findViewById(R.id.back_img);
		rel_title= (LinearLayout)findViewById(R.id.rel_title);
		title.setText("抄表");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Integer division happens before the multiply: 1081 / 4 * 3 gives 270 * 3 = 810, dropping
		// the remainder.
		rl_tab.getLayoutParams().width=dm.widthPixels/4*3;
		rl_ta1b.getLayoutParams().height=(int)(dm.heightPixels*0.16725352112676056);
		rel_add.getLayoutParams().width=dm.widthPixels/4;
		rel_add.getLayoutParams().height=(int)(dm.heightPixels*0.16725352112676056);
		
		int img_back_width = (int)(0.109375*width);
		int img_back_height = (int)(0.061619718309859156*height);
		int title_padding_left = (int)(0.034375*width);
		title.getLayoutParams().height=(int)(0.07922535211267606*height);
		rel_title.setPadding(title_padding_left, 0, title_padding_left, 0);
		back_img.getLayoutParams().width=img_back_width;
		back_img.getLayoutParams().height=img_back_height;
		iv_nav_right.getLayoutParams().width=(int)(dm.widthPixels*0.021875);
		iv_nav_right.getLayoutParams().height=(int)(dm.heightPixels*0.02640845070422535);
		iv_nav_left.getLayoutParams().width=(int)(dm.widthPixels*0.021875);
		iv_nav_left.getLayoutParams().height=(int)(dm.heightPixels*0.02640845070422535);
		add_img.getLayoutParams().height=(int)(dm.heightPixels*0.035211267605633804);
		add_img.getLayoutParams().width=(int)(dm.widthPixels*0.0625);
		rg_nav_content.getLayoutParams().height=(int)(dm.heightPixels*0.11971830985915492);
		rg_nav_content1.getLayoutParams().height=(int)(dm.heightPixels*0.04753521126760563);


		// The same quarter width as rel_add, so each tab is as wide as the add area and three tabs
		// fill the strip.
		indicatorWidth = (dm.widthPixels  / 4);
		ViewGroup.LayoutParams Params = iv_nav_indicator.getLayoutParams();
		Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(Params);
		mHsv.setSomeParam(this);
		
		// Both areas are handled in onClick.
		rel_add.setOnClickListener(this);
		rel_title.setOnClickListener(this);
	}

	/**
	 * Clears "add_success", then sends the request with a timestamp of fourteen digits (year
	 * first, 24-hour clock) and a signature from encrypting "timestamp-userCode".
	 */
	public void RequestUri() {
		PreferenceUtils.setBoolean(this, "add_success",false);
		sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = sDateFormat.format(new Date());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgRelationId", PreferenceUtils.getString(getBaseContext(), "orgRelationId"));
		map.put("entId", PreferenceUtils.getString(getBaseContext(), "entId"));
		map.put("userCode", PreferenceUtils.getString(getBaseContext(), "userCode"));
		map.put("rId", PreferenceUtils.getString(this, "roleId"));
		map.put("timesTamp", date);
		// If encryption throws, the map is still sent, just without "signature".
		try {
			map.put("signature",
					AESOperator.encrypt(date + "-" + PreferenceUtils.getString(getBaseContext(), "userCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The answer returns to requestSuccess or requestError with TAG.
		IRequest.get(TAG, "http://203.0.113.10:8080/dmf/meterManageAction/queryMeterPercent.do",
				map, this);

	}

	@Override
	public void requestSuccess(Object tag, String json) {
	
		// Any other tag is ignored here.
		if (tag.equals(TAG)) {
			Object status = JsonUtils.getJsonValue(json,
					"status");
			// Compared with Boolean true, so any other value, including the string "true", takes
			// the else branch and shows "msg".
			if (status.equals(true)) {
				JSONObject object;
				try {
					// A new list replaces the static field, so the adapter created in initView
					// reads this answer's meters.
					meterInfos = new ArrayList<MeterInfo>();
					object = new JSONObject(json);
					JSONArray array = object.getJSONArray("list");
					meterInfos.addAll(JsonUtils
							.getArray(array.toString(),MeterInfo.class));
					// initView must precede setListener, which needs the rebuilt buttons.
					initView();
					setListener();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(
						getBaseContext(),
						JsonUtils.getJsonValue(json, "msg")
								.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void requestError(Object tag, VolleyError e) {
		// Shows a request-failed message while a network is reachable, otherwise the no-network
		// message.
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

	/**
	 * Static, so the static nested adapter can read it; it is replaced by requestSuccess and by
	 * the broadcast receiver.
	 */
	private static ArrayList<MeterInfo> meterInfos;

	/**
	 * The constructor's list argument is not kept; getItem and getCount read the static meterInfos
	 * on every call, so they follow its replacement.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		Context context;
		public TabFragmentPagerAdapter(Context context,
				FragmentManager fm, List<MeterInfo> meterInfos_insure) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the whole list under "meterInfos" and its own index under "arg0".
			Fragment ft = new DevInfoFragment();
			Bundle args = new Bundle();
			args.putSerializable("meterInfos", meterInfos);
			args.putInt("arg0", position);
			ft.setArguments(args);				
			return ft;
		}

		@Override
		public int getCount() {		
			// The adapter is created only after requestSuccess assigns meterInfos, so the field is
			// set when this runs.
			int count = meterInfos.size();
			return count;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The title area closes the screen; the add area opens meter parameter settings, and its
		// case falls into default, which only breaks.
		case R.id.rel_title:
			finish();
			break;
		case R.id.rel_add:
			Intent intent = new Intent(getBaseContext(),MeterParamsSettingActivity.class);
			startActivity(intent);
		default:
			break;
		}
		
		
	}
	/**
	 * 通过type（服务器返回的数值）获取本地保存的图片名
	 */
	public String getPicName(String type){
		// Reads the saved login JSON on each call, one call per tab; the type list is parsed with
		// Gson only when "eneType" is a top-level key.
		String str = PreferenceUtils.getString(getBaseContext(), "login_info");
		Map<?, ?> map = JsonUtils.jsonToMap(str);
		Set<?> set = map.keySet();
		String jsonStr = FormatJSON.format(str, "eneType");
		List<EnergyType> resultList = new ArrayList<EnergyType>();
		for (Iterator<?> iter = set.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			// Keys in the map are unique, so the parse runs at most once; if it throws, resultList
			// stays empty.
			if (obj.equals("eneType")) {
				try {
					Type typeToken =  new TypeToken<List<EnergyType>>(){}.getType();
					resultList = new Gson().fromJson(jsonStr, typeToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
		String picname = "";
		// No break, so when several entries share the type the last one's image name wins; with no
		// match the result is "" and the tab falls to the default case.
		for (EnergyType energyType : resultList) {
			String eneType = energyType.getEneType();
			if (eneType.equals(type)) {
				picname = energyType.getImageName();
			}
		}
		return picname;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after the request starts, so one setting of "another" triggers one
		// refresh.
		if(PreferenceUtils.getBoolean(getBaseContext(), "another")){
			RequestUri();
			PreferenceUtils.setBoolean(getBaseContext(), "another", false);
		}
	}
	Receiver receiver_update = new Receiver();
	IntentFilter filter_update=new IntentFilter();
	/**
	 * Index taken from the "at" extra of the latest broadcast.
	 */
	private int at=0;
	private boolean receiverRegistered = false;
	@Override
	public void onStart() {
		// The guard also wraps addAction, so a repeated onStart neither registers twice nor adds
		// the action again; registration lasts until onDestroy, so broadcasts still arrive while
		// the screen is stopped.
		if (!receiverRegistered) {
			filter_update.addAction("com.bcinfo.pv.ui.fragment.devInfo");
			registerReceiver(receiver_update, filter_update);
			receiverRegistered = true;
		}
		super.onStart();
	}
	@Override
	public void onDestroy() {
		// Matches the single registration made in onStart.
		unregisterReceiver(receiver_update);
		super.onDestroy();
	}
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.bcinfo.pv.ui.fragment.devInfo")){
				// The list from the broadcast becomes meterInfos, then RequestUri fetches a fresh
				// list that replaces it if the request succeeds.
				meterInfos = (ArrayList<MeterInfo>) intent.getSerializableExtra("lv");
				at=intent.getIntExtra("at", 0);
				RequestUri();
			}
		}
	}
}
