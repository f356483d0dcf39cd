// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, early API with a void onMenuItemClick): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows carry a menu: each row the adapter makes is wrapped in a
 * {@link SwipeMenuLayout} holding the items the creator adds. Swiping a row to the left opens its
 * menu (swiping right or touching another row closes it); tapping a menu button calls
 * {@link OnMenuItemClickListener#onMenuItemClick}. The creator is read each time a row is bound,
 * so it may be set after setAdapter, or be null (no menu).
 * Test hooks: {@link #clickMenuItem(int, int)}, {@link #openMenu(int)}, {@link #closeMenu()}.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuAdapter mMenuAdapter;
	private int mOpenPosition = -1;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mTouchPosition = -1;
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mMenuAdapter != null) {
			mMenuAdapter.release();
		}
		mOpenPosition = -1;
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
		mOpenPosition = -1;
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/** The menu the creator makes for a row, or null without a creator. */
	private SwipeMenu createMenu(int position) {
		if (mMenuCreator == null) {
			return null;
		}
		SwipeMenu menu = new SwipeMenu(getContext());
		if (mMenuAdapter != null && position >= 0 && position < mMenuAdapter.getCount()) {
			menu.setViewType(mMenuAdapter.getItemViewType(position));
		}
		mMenuCreator.create(menu);
		return menu;
	}

	private SwipeMenuLayout rowAt(int position) {
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	/** Test hook: opens the menu of the row at position (when it is shown and has a menu). */
	public void openMenu(int position) {
		closeMenu();
		SwipeMenuLayout row = rowAt(position);
		if (row != null && row.hasMenu()) {
			row.setOpen(true);
			mOpenPosition = position;
		}
	}

	/** Test hook: closes the open menu, if any. */
	public void closeMenu() {
		if (mOpenPosition >= 0) {
			SwipeMenuLayout row = rowAt(mOpenPosition);
			if (row != null) {
				row.setOpen(false);
			}
		}
		mOpenPosition = -1;
	}

	/**
	 * Test hook: acts as a tap on menu item index of the row at position. Returns false when there
	 * is no listener, no creator or no such item.
	 */
	public boolean clickMenuItem(int position, int index) {
		SwipeMenuLayout row = rowAt(position);
		SwipeMenu menu = row != null && row.getPosition() == position && row.getMenu() != null
				? row.getMenu() : createMenu(position);
		if (mOnMenuItemClickListener == null || menu == null || index < 0
				|| index >= menu.getMenuItems().size()) {
			return false;
		}
		closeMenu();
		mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
		return true;
	}

	void onMenuButtonClick(SwipeMenuLayout row, int index) {
		int position = row.getPosition();
		SwipeMenu menu = row.getMenu();
		closeMenu();
		if (mOnMenuItemClickListener != null && menu != null) {
			mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
		}
	}

	// ---- swipe gesture ----

	private void trackDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
		if (mOpenPosition >= 0 && mTouchPosition != mOpenPosition) {
			closeMenu();
		}
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return mMenuCreator != null && mTouchPosition != INVALID_POSITION
				&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			trackDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontalSwipe(ev)) {
				mSwiping = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			trackDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && isHorizontalSwipe(ev)) {
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				mSwiping = false;
				if (ev.getX() - mDownX < 0) {
					openMenu(mTouchPosition);
				} else {
					closeMenu();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Wraps the app's adapter: same items, each row view wrapped with its menu. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
			View old = row == null ? null : row.getContentView();
			View content = mAdapter.getView(position, old, parent);
			if (row == null) {
				row = new SwipeMenuLayout(parent.getContext());
			}
			row.setContentView(content);
			row.bind(position, createMenu(position), SwipeMenuListView.this);
			row.setOpen(position == mOpenPosition);
			return row;
		}
	}
}
