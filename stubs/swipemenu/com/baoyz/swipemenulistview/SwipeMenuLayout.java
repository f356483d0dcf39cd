// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, early API with a void onMenuItemClick): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row the list shows: the adapter's row view, plus the menu buttons at its right when the
 * menu is open (the row then slides left by the menu's width). findViewById reaches the adapter's
 * views.
 */
public class SwipeMenuLayout extends ViewGroup {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;
	private boolean mOpen;

	public SwipeMenuLayout(Context context) {
		super(context);
	}

	public View getContentView() {
		return mContentView;
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isOpen() {
		return mOpen;
	}

	void setContentView(View content) {
		if (content == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		mContentView = content;
		addView(content, 0);
	}

	/** Builds the buttons of menu (null: no menu) for the row at position. */
	void bind(int position, SwipeMenu menu, final SwipeMenuListView list) {
		mPosition = position;
		mMenu = menu;
		if (mMenuView != null) {
			removeView(mMenuView);
			mMenuView = null;
		}
		if (menu == null || menu.getMenuItems().isEmpty()) {
			mOpen = false;
			return;
		}
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItem(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle() == null ? "" : item.getTitle());
			tv.setTextColor(item.getTitleColor());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			if (item.getBackground() != null) {
				tv.setBackground(item.getBackground().getConstantState() != null
						? item.getBackground().getConstantState().newDrawable() : item.getBackground());
			}
			int w = item.getWidth() > 0 ? item.getWidth() : (int) (70 * density);
			tv.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.onMenuButtonClick(SwipeMenuLayout.this, index);
				}
			});
			tv.setFocusable(false);
			mMenuView.addView(tv);
		}
		mMenuView.setVisibility(mOpen ? View.VISIBLE : View.GONE);
		addView(mMenuView);
	}

	boolean hasMenu() {
		return mMenuView != null;
	}

	/**
	 * In this stub, opening and closing is instant: the menu buttons are only shown or hidden and
	 * the row is laid out again, with no slide. The library's SwipeMenuLayout instead scrolls the
	 * row open or shut with a Scroller animation, and its row follows the finger during the drag.
	 */
	void setOpen(boolean open) {
		boolean o = open && mMenuView != null;
		if (o == mOpen && (mMenuView == null || (mMenuView.getVisibility() == View.VISIBLE) == o)) {
			return;
		}
		mOpen = o;
		if (mMenuView != null) {
			mMenuView.setVisibility(mOpen ? View.VISIBLE : View.GONE);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (mContentView != null && mContentView.getVisibility() != View.GONE) {
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
			int childW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int childH = getChildMeasureSpec(heightMeasureSpec, 0, lpHeight);
			mContentView.measure(childW, childH);
			height = mContentView.getMeasuredHeight();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				width = mContentView.getMeasuredWidth();
			}
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		if (mMenuView != null && mMenuView.getVisibility() != View.GONE) {
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int menuW = 0;
		if (mMenuView != null && mMenuView.getVisibility() != View.GONE) {
			menuW = Math.min(mMenuView.getMeasuredWidth(), w);
			mMenuView.layout(w - menuW, 0, w, h);
		}
		if (mContentView != null) {
			mContentView.layout(-menuW, 0, -menuW + mContentView.getMeasuredWidth(), h);
		}
	}
}
