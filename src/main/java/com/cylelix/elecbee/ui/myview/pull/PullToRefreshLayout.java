/*
 * A container that moves its header, content and footer by finger distance and runs a small state
 * machine over them. dispatchTouchEvent turns vertical moves into pullDownY or pullUpY and
 * switches between INIT and the release states as the distance crosses refreshDist or
 * loadmoreDist. release then calls the listener and starts hideRunnable, which moves the distance
 * back frame by frame on the main-thread handler. onLayout reads both distances on each pass and
 * shifts the three children by their sum, so every change ends in requestLayout.
 */
package com.cylelix.elecbee.ui.myview.pull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylelix.elecbee.R;

/**
 * 下拉刷新、上拉加载更多的容器。
 * <p>
 * 子 View 依次为头部 refresh_head、内容（一般是 PullableListView）和底部 load_more；
 * 布局里没有放头部或底部时自动加上。内容在顶部时下拉超过头部高度后松手
 * 触发 {@link OnRefreshListener#onRefresh}；内容在底部时上拉超过底部高度后松手
 * 触发 {@link OnRefreshListener#onLoadMore}。数据回来后调用
 * {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)}（SUCCEED 或 FAIL）。
 * {@link #autoRefresh()} / {@link #autoLoad()} 走与手势相同的松手流程。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0; // 初始
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	/**
	 * DONE means a result is on screen; a new drag, autoRefresh or autoLoad may start from it just
	 * as from INIT.
	 */
	private static final int DONE = 5; // 操作完毕

	/** 刷新/加载成功 */
	public static final int SUCCEED = 0;
	/** 刷新/加载失败 */
	public static final int FAIL = 1;

	/** 结果提示停留时间 */
	private static final int RESULT_DELAY = 800;
	/** 回弹动画帧间隔 */
	private static final int FRAME_DELAY = 10;

	/**
	 * The header and the footer share this one state value.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	/**
	 * Y of the previous event, so each move adds only the step taken since the last one.
	 */
	private float lastY;
	/** 下拉距离，>= 0 */
	private float pullDownY = 0;
	/** 上拉距离，<= 0 */
	private float pullUpY = 0;
	/** 下拉超过它松手就刷新 */
	private float refreshDist = 200;
	/** 上拉超过它松手就加载 */
	private float loadmoreDist = 200;
	/** 手指滑动距离与界面移动距离之比，越往下拉越大 */
	private float radio = 2;
	/** 多点触控时忽略本次移动 */
	private int mEvents;
	/** 一次手势中只能下拉或只能上拉 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private TextView refreshStateImageView;
	private TextView refreshStateTextView;

	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private TextView loadStateImageView;
	private TextView loadStateTextView;

	private View pullableView;

	/**
	 * Bound to the main looper, so hideRunnable and the delayed collapse in finish run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 回弹：逐帧把 pullDownY/pullUpY 移回 0（或停在刷新/加载位置） */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// The step per frame grows with the total pull: 8 + 5·tan(π/2 · pull / height).
			// Example: height 1000 and pull 500 give tan(π/4) = 1, so 13 px per 10 ms frame; near
			// the full height the tangent climbs steeply, so a long pull snaps back fast.
			// Math.max(1, ...) avoids dividing by zero before measurement.
			float speed = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			boolean more = false;
			if (pullDownY > 0) {
				// While refreshing, the header stops at refreshDist and stays open instead of
				// closing.
				float targetDown = state == REFRESHING ? refreshDist : 0;
				if (pullDownY > targetDown) {
					// Clamped so that a step never overshoots the target.
					pullDownY = Math.max(targetDown, pullDownY - speed);
					more = pullDownY > targetDown;
				}
			}
			if (pullUpY < 0) {
				float targetUp = state == LOADING ? -loadmoreDist : 0;
				if (pullUpY < targetUp) {
					pullUpY = Math.min(targetUp, pullUpY + speed);
					more = more || pullUpY < targetUp;
				}
			}
			// The state returns to INIT only once both distances are zero and no operation is
			// running; this also resets the header and footer texts and arrows.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			// Reposts itself every FRAME_DELAY ms until both targets are reached.
			if (more) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 找头部、底部和内容；缺的头部/底部自动补上
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() == R.id.head_view) {
				refreshView = child;
			} else if (child.getId() == R.id.loadmore_view) {
				loadmoreView = child;
			} else if (child instanceof PullableListView) {
				// The first PullableListView becomes the content even if a plain child was taken
				// earlier; otherwise the first child that is neither header nor footer is used.
				if (!(pullableView instanceof PullableListView)) {
					pullableView = child;
				}
			} else if (pullableView == null) {
				pullableView = child;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (refreshView == null) {
			refreshView = inflater.inflate(R.layout.refresh_head, this, false);
			// Index 0 puts a generated header before the content, while a generated footer is
			// appended last.
			addView(refreshView, 0);
		}
		if (loadmoreView == null) {
			loadmoreView = inflater.inflate(R.layout.load_more, this, false);
			addView(loadmoreView);
		}
		// The header and footer, whether taken from the layout or inflated here, must contain
		// these ids, and the state views must be TextViews.
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (TextView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pull_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (TextView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		changeState(INIT);
	}

	private void changeState(int to) {
		state = to;
		// Until onFinishInflate has found the header, only the state value is stored.
		if (refreshView == null) {
			return;
		}
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText("下拉刷新");
			pullView.setRotation(0);
			pullView.setVisibility(View.VISIBLE);
			refreshingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText("上拉加载更多");
			// In INIT the pull-down arrow sits at 0° and the pull-up arrow at 180°; crossing a
			// threshold turns each one by 180° to show that releasing will act.
			pullUpView.setRotation(180);
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText("释放立即刷新");
			pullView.setRotation(180);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText("释放立即加载");
			pullUpView.setRotation(0);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText("正在加载...");
			break;
		// DONE changes no views, so the result text set by refreshFinish or loadmoreFinish stays
		// on screen.
		case DONE:
		default:
			break;
		}
	}

	/** 内容能否下拉 */
	private boolean contentCanPullDown() {
		if (pullableView instanceof PullableListView) {
			return ((PullableListView) pullableView).canPullDown();
		}
		// Content that is not a list counts as being at the top when it cannot scroll further up.
		return pullableView != null && !pullableView.canScrollVertically(-1);
	}

	/** 内容能否上拉 */
	private boolean contentCanPullUp() {
		if (pullableView instanceof PullableListView) {
			return ((PullableListView) pullableView).canPullUp();
		}
		// Only a PullableListView can report that it is at its bottom, so any other content never
		// pulls up.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// A new touch stops any running snap-back so the finger takes over from the current
		// distance, and it clears the direction lock left by the previous gesture.
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			handler.removeCallbacks(hideRunnable);
			mEvents = 0;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A pointer going down or up marks the next move to be skipped, so the jump in getY()
			// between fingers does not yank the view.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// Pull-down is checked first and continues while any header is showing, even if
				// the list has scrolled since; a new pull-down is refused while loading.
				if (pullDownY > 0 || (contentCanPullDown() && canPullDown && state != LOADING)) {
					// 下拉
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					// Pushing back above zero ends pull-down for the rest of this gesture and lets
					// an upward pull take over.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// Once the layout has been measured, the pull is capped at its own height.
					if (pullDownY > getMeasuredHeight() && getMeasuredHeight() > 0) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (contentCanPullUp() && canPullUp && state != REFRESHING)) {
					// 上拉
					pullUpY = pullUpY + (ev.getY() - lastY) / radio;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight() && getMeasuredHeight() > 0) {
						pullUpY = -getMeasuredHeight();
					}
				}
			} else {
				// The skipped move only clears the flag; lastY is still updated below, so the next
				// move starts from the new finger position.
				mEvents = 0;
			}
			lastY = ev.getY();
			// Resistance rises with the distance already pulled: 2 + 2·tan(π/2 · pull / height).
			// Example: height 1000 and pull 0 give 2, and pull 500 gives 4, so a 40 px move then
			// adds only 10 px.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Moving back inside the threshold returns to INIT; REFRESHING and LOADING are not
				// touched, so dragging during an operation does not cancel it.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 正在拖动时不让列表响应点击和滚动
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// The event is changed in place before super.dispatchTouchEvent, so the children
				// see a cancel once the total pull exceeds 8 px of slack.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both UP and CANCEL release, so a gesture taken away by a parent still snaps back.
			release();
			break;
		default:
			break;
		}
		// Events always go to the children and true is always returned, so this layout keeps
		// receiving the whole gesture whether or not a child handled it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 松手：超过距离就开始刷新/加载并回调，然后回弹 */
	private void release() {
		// Only a release state starts work; from INIT or DONE this just snaps back. The state
		// changes before the listener runs, so a listener that finishes at once still sees
		// REFRESHING or LOADING.
		if (state == RELEASE_TO_REFRESH) {
			changeState(REFRESHING);
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (state == RELEASE_TO_LOAD) {
			changeState(LOADING);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		}
		// hide runs in every case; in REFRESHING or LOADING it stops at the header or footer
		// height instead of zero.
		hide();
	}

	private void hide() {
		// Removing the callback first keeps only one animation chain running at a time.
		handler.removeCallbacks(hideRunnable);
		handler.post(hideRunnable);
	}

	/**
	 * 与下拉松手相同：内容在顶部且允许刷新时进入刷新状态并回调 onRefresh。
	 * @return 是否开始了刷新
	 */
	public boolean autoRefresh() {
		// Refused while a release, refresh or load is in progress, and also when the content is
		// not at its top.
		if ((state != INIT && state != DONE) || !contentCanPullDown()) {
			return false;
		}
		pullUpY = 0;
		// With the header placed exactly at refreshDist, release starts REFRESHING with the header
		// fully open, and hideRunnable finds nothing to move.
		pullDownY = refreshDist;
		handler.removeCallbacks(hideRunnable);
		changeState(RELEASE_TO_REFRESH);
		requestLayout();
		release();
		return true;
	}

	/**
	 * 与上拉松手相同：内容在底部且允许加载时进入加载状态并回调 onLoadMore。
	 * @return 是否开始了加载
	 */
	public boolean autoLoad() {
		if ((state != INIT && state != DONE) || !contentCanPullUp()) {
			return false;
		}
		pullDownY = 0;
		// The footer opens to exactly loadmoreDist, the target hideRunnable holds during LOADING,
		// so it stays still.
		pullUpY = -loadmoreDist;
		handler.removeCallbacks(hideRunnable);
		changeState(RELEASE_TO_LOAD);
		requestLayout();
		release();
		return true;
	}

	/**
	 * 刷新结束
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		// With no header found yet there is nothing to update.
		if (refreshView == null) {
			return;
		}
		refreshingView.setVisibility(View.GONE);
		pullView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText("刷新成功");
			refreshStateImageView.setText("√");
		} else {
			refreshStateTextView.setText("刷新失败");
			refreshStateImageView.setText("×");
		}
		// pullDownY > 0 tells finish whether the header is still showing and needs the delayed
		// collapse.
		finish(pullDownY > 0);
	}

	/**
	 * 加载结束
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void loadmoreFinish(int refreshResult) {
		if (loadmoreView == null) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		pullUpView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText("加载成功");
			loadStateImageView.setText("√");
		} else {
			loadStateTextView.setText("加载失败");
			loadStateImageView.setText("×");
		}
		// The footer case mirrors refreshFinish and is keyed on pullUpY instead.
		finish(pullUpY < 0);
	}

	/** 显示结果片刻后收起 */
	private void finish(boolean showing) {
		if (state != REFRESHING && state != LOADING) {
			// 没有在刷新/加载（例如首次加载数据时），不改变位置
			if (!showing) {
				changeState(INIT);
			}
			return;
		}
		// DONE lets hideRunnable take both distances to zero, since its non-zero targets hold only
		// in REFRESHING or LOADING.
		changeState(DONE);
		if (showing) {
			// The result stays for RESULT_DELAY ms. The runnable sets DONE again before hide, so
			// whatever state a touch left during the pause, the view collapses to zero and then
			// ends in INIT.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_DELAY);
		} else {
			// Nothing is showing, so there is no result to wait on and the state returns to INIT
			// at once.
			changeState(INIT);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 其他子 View 按 RelativeLayout 的规则放，头部、内容、底部再按拉动距离重放
		super.onLayout(changed, l, t, r, b);
		if (refreshView == null || pullableView == null) {
			return;
		}
		// The thresholds follow the measured header and footer heights; the default 200 applies
		// only until they have a height.
		int headHeight = refreshView.getMeasuredHeight();
		int footHeight = loadmoreView.getMeasuredHeight();
		if (headHeight > 0) {
			refreshDist = headHeight;
		}
		if (footHeight > 0) {
			loadmoreDist = footHeight;
		}
		// The sum is the signed shift: a positive value opens the header and a negative one opens
		// the footer. Example: pullDownY 120 with pullUpY 0 puts the header's bottom and the
		// content's top at y 120.
		int offset = (int) (pullDownY + pullUpY);
		refreshView.layout(0, offset - headHeight, refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + pullableView.getMeasuredHeight());
		int contentBottom = offset + pullableView.getMeasuredHeight();
		// The footer sits directly below the content, so a negative offset brings it up from
		// beneath the content.
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(), contentBottom + footHeight);
	}

	/** 刷新和加载的回调 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
