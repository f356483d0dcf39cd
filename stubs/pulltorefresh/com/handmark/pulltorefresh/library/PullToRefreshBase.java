// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container: an indicator line on top, the refreshable view (which receives the
 * children declared in XML), an indicator line at the bottom. Pulling down when the refreshable
 * view is at its top (or up at its end, per the mode) past a threshold and letting go starts a
 * refresh and calls the listener; {@link #setRefreshing()} does the same from code (test hook).
 * {@link #onRefreshComplete()} ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private boolean mAddingOwnViews;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新...";
	private boolean mRefreshing;
	private final int mTouchSlop;
	private final float mThreshold;
	private float mInitX, mInitY;
	/** +1 pulling from start, -1 pulling from end, 0 not dragging. */
	private int mDragDirection;
	private boolean mPastThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
		mHeader = makeIndicator(context);
		mFooter = makeIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mAddingOwnViews = true;
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mAddingOwnViews = false;
	}

	private static TextView makeIndicator(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** Makes the view that scrolls and holds the content. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first line. */
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** True when the refreshable view shows its last line. */
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Children added from XML (or by code) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mAddingOwnViews || !(mRefreshableView instanceof ViewGroup)) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		}
	}

	/** Scrolls the refreshable view (so that scrollTo(0, y) moves the content). */
	@Override
	public void scrollTo(int x, int y) {
		if (mRefreshableView != null) {
			mRefreshableView.scrollTo(x, y);
		} else {
			super.scrollTo(x, y);
		}
	}

	public void setMode(Mode mode) {
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mPullLabel = pullLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mReleaseLabel = releaseLabel;
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mRefreshingLabel = refreshingLabel;
			}
		};
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh from the start (as a pull down would) and calls the listener. */
	public void setRefreshing() {
		startRefresh(1);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mDragDirection = 0;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void startRefresh(int direction) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		TextView indicator = direction > 0 ? mHeader : mFooter;
		indicator.setText(mRefreshingLabel);
		indicator.setVisibility(View.VISIBLE);
		(direction > 0 ? mFooter : mHeader).setVisibility(View.GONE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (direction > 0) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	// ---- pull gesture ----

	private boolean startsDrag(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		float dy = ev.getY() - mInitY;
		float dx = ev.getX() - mInitX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mDragDirection = 1;
			return true;
		}
		if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mDragDirection = -1;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitX = ev.getX();
			mInitY = ev.getY();
			mDragDirection = 0;
			mPastThreshold = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDragDirection == 0 && startsDrag(ev)) {
				return true;
			}
			return mDragDirection != 0;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitX = ev.getX();
			mInitY = ev.getY();
			mDragDirection = 0;
			mPastThreshold = false;
			return mMode != Mode.DISABLED && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (mDragDirection == 0 && !startsDrag(ev)) {
				return true;
			}
			float pulled = Math.abs(ev.getY() - mInitY) / 2f;
			mPastThreshold = pulled >= mThreshold;
			TextView indicator = mDragDirection > 0 ? mHeader : mFooter;
			indicator.setText(mPastThreshold ? mReleaseLabel : mPullLabel);
			indicator.setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragDirection != 0) {
				int direction = mDragDirection;
				mDragDirection = 0;
				if (mPastThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh(direction);
				} else if (!mRefreshing) {
					mHeader.setVisibility(View.GONE);
					mFooter.setVisibility(View.GONE);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
