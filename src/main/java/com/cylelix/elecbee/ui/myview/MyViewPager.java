/*
 * A ViewPager subclass that adds no behaviour; both constructors pass straight to ViewPager, so it
 * pages exactly as the support library does.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页与记录页的 ViewPager：标签按钮 (setCurrentItem) 与左右滑动都能切换页面。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
