/*
 * A pager that takes its height from its pages. onMeasure measures each visible child with
 * unbounded height and picks the one whose left edge matches the current item's slot, or the
 * tallest page if none matches. The listener set up in init asks for a new layout when a page is
 * selected and when scrolling settles, so the height follows the page shown.
 */
package com.cylelix.elecbee.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在 ScrollView 里的 ViewPager：高度取当前页面内容的高度（还没有布局过时取最高的页面），
 * 换页后重新测量。
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
		init();
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				requestLayout();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) {
					requestLayout();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tallest = 0;
		int currentHeight = -1;
		int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Pages lie side by side, one page width plus the page margin apart; for example, width
		// 1080, no padding, margin 0 and current item 2 give 2160.
		int currentLeft = getPaddingLeft() + getCurrentItem() * (pageWidth + getPageMargin());
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight()), MeasureSpec.getMode(widthMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// UNSPECIFIED height lets each page report its natural content height.
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > tallest) {
				tallest = h;
			}
			// 已布局过时，当前页面的左边正好在 currentItem 对应的位置
			if (pageWidth > 0 && child.getWidth() > 0 && child.getLeft() == currentLeft) {
				currentHeight = h;
			}
		}
		// Falls back to the tallest page on the first pass, when no child has a width or position
		// yet.
		int height = currentHeight >= 0 ? currentHeight : tallest;
		if (height > 0) {
			// EXACTLY, with the padding added, fixes the pager to that height; a height of 0 keeps
			// the caller's spec.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
