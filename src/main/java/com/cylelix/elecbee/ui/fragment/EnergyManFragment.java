/*
 * Hosts two child fragments, trend and consumption, in a pager inside a pull-to-refresh scroll
 * view, with two tabs and an underline that slides between them. Pages change only through tab
 * clicks, because the pager swallows all touches. Each page change recolours the tabs, slides the
 * underline half a screen width and records currIndex. Pulling to refresh calls refresh on
 * whichever child currIndex names, and both children get the same scroll view through setScroll.
 */
package com.cylelix.elecbee.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylelix.elecbee.MyApplication;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.MyFragmentPagerAdapter;
import com.cylelix.elecbee.energy_management.activity.ECCConsumptionFragment;
import com.cylelix.elecbee.energy_management.activity.ECCTrendFragment;
import com.cylelix.elecbee.ui.view.WrapContentHeightViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class EnergyManFragment extends BaseFragment implements View.OnClickListener{
	
	LinearLayout top_menu;
	TextView ecc_trend,ecc_consumption;
	private ArrayList<Fragment> fragmentsList;
	WrapContentHeightViewPager viewPager; 
	PullToRefreshScrollView refresh;
	ECCConsumptionFragment eccConsumption;
	public ECCTrendFragment eccTrend ;
	View line;
	Resources resources;
	/**
	 * 0 is the trend page and 1 the consumption page; updated in onPageSelected after the old
	 * value has been compared.
	 */
	int currIndex = 0;
	int width = MyApplication.screenWidth;
	int height = MyApplication.screenHeight;
	int lineWidth = 0;
	boolean isFirst = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.energyman_fragment, null);
		initViews(view);
		// Assigned after initViews, but it is first read in onPageSelected, which runs only once
		// the pages change.
		resources = getResources();
		return view;
	}
	
	private void initViews(View view){
		top_menu = (LinearLayout) view.findViewById(R.id.top_menu);
		ecc_trend = (TextView) view.findViewById(R.id.ecc_trend);
		ecc_consumption = (TextView) view.findViewById(R.id.ecc_consumption);
		line = (View) view.findViewById(R.id.line);
		refresh = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.viewPager);
		fragmentsList = new ArrayList<Fragment>();
		eccTrend = new ECCTrendFragment();
		eccConsumption = new ECCConsumptionFragment();
		eccTrend.setScroll(refresh);
		eccConsumption.setScroll(refresh);
		fragmentsList.add(eccTrend);
		fragmentsList.add(eccConsumption);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		// A limit of 2 keeps both pages alive, so the refresh target always exists.
		viewPager.setOffscreenPageLimit(2);
		currIndex = 0;
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The underline covers one of the two tab halves, e.g. 540 px on a 1080-pixel-wide screen,
		// and lineWidth is also the slide distance.
		line.getLayoutParams().width = width/2;
		lineWidth = width/2;
		// Tab height is 140/1280 of the width, e.g. (int)118.125 = 118 px at 1080 wide.
		ecc_trend.getLayoutParams().height = (int)(140f/1280f*width);
		ecc_consumption.getLayoutParams().height =  (int)(140f/1280f*width);
		ecc_trend.setOnClickListener(new CheckOnClickListener(0));
		ecc_consumption.setOnClickListener(new CheckOnClickListener(1));
		refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView){
				if(currIndex==0){
					eccTrend.refresh(refresh);
				}else{
					eccConsumption.refresh(refresh);
				}
			}
		});
		// Refresh triggers only when pulling down from the top.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refresh.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh));
		refresh.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.release_to_refresh));
		// 禁止手势滑动切换页面
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so swipes never reach the pager.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * index is fixed at construction: 0 selects trend and 1 selects consumption.
	 */
	public class CheckOnClickListener implements View.OnClickListener {
		private int index = 0;

		public CheckOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// The underline slides only when the previous page differs; e.g. going from 1 to 0
			// translates it from lineWidth (540) back to 0.
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(lineWidth, 0, 0, 0);
					ecc_consumption.setTextColor(resources.getColor(R.color.history_tv_normal));
				}
				ecc_trend.setTextColor(resources.getColor(R.color.role_font));
				if (isFirst) {
					isFirst = false;
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, lineWidth, 0, 0);
					ecc_trend.setTextColor(resources.getColor(R.color.history_tv_normal));
				}
				ecc_consumption.setTextColor(resources.getColor(R.color.role_font));
				break;
			}
			currIndex = arg0;
			// Fill-after keeps the line at its end offset once the 100 ms animation ends, since
			// the view itself is not moved.
			animation.setFillAfter(true);
			animation.setDuration(100);
			line.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
}
