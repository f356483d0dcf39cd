/*
 * Another plain ViewPager subclass; its two constructors only forward to ViewPager and nothing
 * else is changed.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 抄表页面各表计的 ViewPager。
 */
public class Viewpager extends ViewPager {

	public Viewpager(Context context) {
		super(context);
	}

	public Viewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
