/*
 * Adds only a constructor that takes an ArrayList, so every paging behaviour comes from
 * CompanyCenterAdapter.
 */
package com.cylelix.elecbee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 按列表顺序显示 Fragment 的页面适配器（与主页面的 CompanyCenterAdapter 相同）。
 */
public class MyFragmentPagerAdapter extends CompanyCenterAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
