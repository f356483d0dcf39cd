/*
 * A ListView whose measured height is capped at a value set in code, and lowered further when the
 * parent's bound is smaller.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容变化但不超过 setListViewHeight 给定值的 ListView（弹出的选择列表用），
 * 超出时在该高度内滚动。
 */
public class MyMaxHeightListView extends ListView {
	/** 最大高度 (px)，0 表示不限制 */
	private int listViewHeight;

	public MyMaxHeightListView(Context context) {
		super(context);
	}

	public MyMaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * requestLayout makes a new cap take effect on the next measure pass.
	 */
	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listViewHeight > 0) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			int size = MeasureSpec.getSize(heightMeasureSpec);
			int max = listViewHeight;
			// Example: a cap of 600 with a parent AT_MOST of 400 gives 400, while an UNSPECIFIED
			// parent keeps 600.
			if (mode != MeasureSpec.UNSPECIFIED && size > 0 && size < max) {
				max = size;
			}
			// AT_MOST lets a short list stay smaller than the cap, and a longer one scrolls within
			// it.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
