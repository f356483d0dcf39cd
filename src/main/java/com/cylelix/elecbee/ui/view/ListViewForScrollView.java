/*
 * Only forwards the one- and two-argument constructors to MyListview and changes nothing else, so
 * its measuring is whatever MyListview does.
 */
package com.cylelix.elecbee.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cylelix.elecbee.ui.myview.MyListview;

/**
 * 放在 ScrollView 里的 ListView：高度撑开到全部行，由外层 ScrollView 滚动。
 */
public class ListViewForScrollView extends MyListview {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
