/*
 * Lets the pull container ask whether the list sits at its top or at its bottom; each answer is
 * also gated by its own enable flag, which callers set.
 */
package com.cylelix.elecbee.ui.myview.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout 中的列表：告诉外层此刻能否下拉刷新、能否上拉加载。
 */
public class PullableListView extends ListView {

	private boolean refreshEnable = true;
	private boolean pullLoadEnable = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 是否允许上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/** 是否允许下拉刷新 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	/** 允许下拉刷新且列表已在顶部 */
	public boolean canPullDown() {
		if (!refreshEnable) {
			return false;
		}
		// An empty list counts as being at both ends, so it can still be pulled to refresh or to
		// load.
		if (getCount() == 0) {
			return true;
		}
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			// The top is reached when the first row is not scrolled above the top padding; having
			// no child yet also counts as being at the top.
			return first == null || first.getTop() >= getPaddingTop();
		}
		return false;
	}

	/** 允许上拉加载且列表已到底部 */
	public boolean canPullUp() {
		if (!pullLoadEnable) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// The child index is the position minus the first visible one, since ListView keeps
			// only the visible rows as children; the last row must end within the bottom padding.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last == null || last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
		}
		return false;
	}
}
