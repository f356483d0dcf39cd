/*
 * A swipe-menu list that asks for all the height its rows need, so a surrounding scroller does the
 * scrolling instead of the list itself.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 嵌在列表行里的侧滑菜单列表：高度撑开到全部行，自身不滚动。
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context) {
		super(context);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 stays inside the 30 bits a MeasureSpec keeps for size, so it does
		// not spill into the mode bits, and AT_MOST with it lets ListView size itself to the sum
		// of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
