/*
 * Pages a view pager through a caller-supplied list of fragments, in list order. The list is kept
 * by reference, so later changes to it show up in getItem and getCount.
 */
package com.cylelix.elecbee.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页面三个标签页（抄表、能耗管理、企业中心）的 Fragment 适配器。
 */
public class CompanyCenterAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CompanyCenterAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return fragments == null ? 0 : fragments.size();
	}
}
