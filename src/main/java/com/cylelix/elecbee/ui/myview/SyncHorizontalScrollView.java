/*
 * Shows or hides two arrow images according to how far the bar is scrolled. setSomeParam looks the
 * arrows up in the activity once; after that, onScrollChanged and a global-layout listener both
 * pass the current scroll offset to updateArrows, which compares it with the width of the single
 * child and the visible width. Until setSomeParam has found at least one arrow, updateArrows
 * returns at once.
 */
package com.cylelix.elecbee.ui.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.cylelix.elecbee.R;

/**
 * 标签栏的横向滚动条。setSomeParam 之后，按滚动位置显示或隐藏页面上的左右箭头
 * (iv_nav_left / iv_nav_right)：左边还有内容时显示左箭头，右边还有内容时显示右箭头。
 * 页面没有这两个箭头时只是普通的 HorizontalScrollView。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private ImageView leftImage;
	private ImageView rightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 取页面上的左右箭头，并按当前位置设置它们
	 */
	public void setSomeParam(Activity context) {
		View left = context.findViewById(R.id.iv_nav_left);
		View right = context.findViewById(R.id.iv_nav_right);
		// A missing view, or one that is not an ImageView, becomes null, and updateArrows then
		// skips that side.
		leftImage = left instanceof ImageView ? (ImageView) left : null;
		rightImage = right instanceof ImageView ? (ImageView) right : null;
		updateArrows(getScrollX());
		// 标签是请求数据后才加入的，内容宽度变化时重新判断
		getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateArrows(getScrollX());
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows(l);
	}

	private void updateArrows(int scrollX) {
		if (leftImage == null && rightImage == null) {
			return;
		}
		View child = getChildAt(0);
		int contentWidth = child == null ? 0 : child.getMeasuredWidth();
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Both widths must be known; before the first layout getWidth() is 0, so both arrows stay
		// hidden.
		boolean canScroll = visibleWidth > 0 && contentWidth > visibleWidth;
		if (leftImage != null) {
			setVisible(leftImage, canScroll && scrollX > 0);
		}
		if (rightImage != null) {
			// Example: with content 1000 px, visible width 400 px and scrollX 600, 600 + 400 is
			// not less than 1000, so the right arrow hides at the far end.
			setVisible(rightImage, canScroll && scrollX + visibleWidth < contentWidth);
		}
	}

	private static void setVisible(View v, boolean visible) {
		int want = visible ? View.VISIBLE : View.INVISIBLE;
		// Visibility is set only when it differs, so repeated calls from scroll and layout
		// callbacks leave an arrow alone when it is already right; INVISIBLE rather than GONE
		// keeps the arrow's space, so hiding it does not shift the layout.
		if (v.getVisibility() != want) {
			v.setVisibility(want);
		}
	}
}
