/*
 * Draws a vertical number wheel from a WheelAdapter and turns touches into a current index. A drag
 * moves scrollingOffset in pixels, and doScroll turns each whole row crossed into a change of
 * currentItem, keeping the remainder as offset. On release, justify snaps to the nearest row and a
 * Scroller-driven Runnable animates the rest; a fling drives the same Runnable. Index changes
 * caused by scrolling go through setCurrentItem, which notifies listeners. In cyclic mode indices
 * wrap modulo the item count; otherwise they stop at the ends.
 */
package com.cylelix.elecbee.data_picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示若干行数字，中间一行为当前值，上下拖动或甩动可切换，
 * 可循环滚动；当前值改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 行高是字号的倍数 */
	private static final float ITEM_HEIGHT_FACTOR = 2.0f;
	/** 甩动/回弹动画的帧间隔 */
	private static final int FRAME_DELAY = 16;

	/** 文字大小（像素），由 WheelMain 按屏幕高度设置；不大于 0 时用默认值 */
	public int TEXT_SIZE;

	/**
	 * A null adapter counts as zero items throughout.
	 */
	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/** 拖动中的偏移（像素），正值表示内容向下移动 */
	private int scrollingOffset = 0;
	/**
	 * True while the animation Runnable should keep going; onDown clears it to stop a running
	 * animation.
	 */
	private boolean isScrolling = false;
	/**
	 * Last Scroller position the animation read, so each frame scrolls only by the change since
	 * the previous frame.
	 */
	private int lastScrollY;

	/**
	 * Paints for unselected rows, the selected row, the two lines around the centre row, and the
	 * translucent bands at the top and bottom.
	 */
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();

	private GestureDetector gestureDetector;
	private Scroller scroller;

	/**
	 * notifyChangingListeners iterates over a copy, so a listener can add listeners without a
	 * concurrent modification error.
	 */
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press turned off, a slow hold followed by a drag still reaches onScroll.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemPaint.setColor(Color.parseColor("#999999"));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.parseColor("#1E5AA8"));
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(Color.parseColor("#1E5AA8"));
		linePaint.setStrokeWidth(2);
		shadePaint.setColor(Color.argb(40, 0, 0, 0));
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据；当前位置超出新数据范围时退到最后一项。
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// For example, currentItem 30 with a new 28-item adapter moves the selection to 27,
		// without notifying listeners; with zero items the index is left unchanged.
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		// A partial drag offset belongs to the old data, so it is reset.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setLabel(String newLabel) {
		// Layout is requested again because the label is part of the measured width.
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	public String getLabel() {
		return label;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项。超出范围时：循环模式下取模，否则忽略。值改变时通知监听器。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic example with 12 items: -1 becomes 11 and 13 becomes 1.
		if (index < 0 || index >= count) {
			if (isCyclic) {
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		// Listeners fire only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			notifyChangingListeners(old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getTextSizePx() {
		if (TEXT_SIZE > 0) {
			return TEXT_SIZE;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// Never less than 1, because doScroll divides by it; the 18 sp default at scale 3 gives 54
		// px text and 108 px rows.
		return Math.max(1, (int) (getTextSizePx() * ITEM_HEIGHT_FACTOR));
	}

	/** 取相对当前项偏移 offset 的文字，不存在时返回 null */
	private String getTextItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		// Takes an absolute index; outside the range it returns null in non-cyclic mode, so rows
		// beyond the ends stay blank.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textSize = getTextSizePx();
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		// Width fits the widest value plus the label: with length 4 and label "h" it measures
		// "0000h" and adds one text size as a margin; a null adapter or a non-positive length
		// falls back to four digits.
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		if (maxLength <= 0) {
			maxLength = 4;
		}
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < maxLength; i++) {
			sample.append('0');
		}
		if (label != null) {
			sample.append(label);
		}
		int wantWidth = (int) (valuePaint.measureText(sample.toString()) + textSize) + getPaddingLeft() + getPaddingRight();
		// Five rows tall, for example 540 px for 108 px rows, plus vertical padding; resolveSize
		// then applies the parent's limits.
		int wantHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = getTextSizePx();
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		int itemHeight = getItemHeight();
		int w = getWidth();
		int h = getHeight();
		int centerY = h / 2;
		float centerX = w / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Moves the baseline so each text is centred vertically on its y position rather than
		// sitting on it.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		// 中间选中区
		RectF center = new RectF(0, centerY - itemHeight / 2f, w, centerY + itemHeight / 2f);
		canvas.drawLine(0, center.top, w, center.top, linePaint);
		canvas.drawLine(0, center.bottom, w, center.bottom, linePaint);

		// half is 3, so seven rows, -3 to 3, are drawn: the five visible ones plus one past each
		// edge, which slide in while dragging.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			// A positive offset moves every row down, matching the sign doScroll uses.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Once the wheel is dragged half a row or more (54 px for 108 px rows), the centre
			// text loses its highlight and label.
			boolean selected = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
			if (selected && label != null) {
				text = text + label;
			}
			canvas.drawText(text, centerX, y + baselineShift, selected ? valuePaint : itemPaint);
		}
		// 上下两端淡出
		canvas.drawRect(0, 0, w, itemHeight, shadePaint);
		canvas.drawRect(0, h - itemHeight, w, h, shadePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are consumed but do nothing.
		if (getItemsCount() == 0) {
			return true;
		}
		// justify runs only on an ACTION_UP that the detector did not handle; a fling is handled
		// and starts its own animation.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** 按像素滚动，整行越过时切换当前项 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Whole rows crossed, truncated toward zero: offset 250 with 108 px rows gives count 2, so
		// the index drops by two and 34 px remains as offset.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (isCyclic && itemsCount > 0) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// The offset is captured before the item changes, and the rows consumed are subtracted
		// from it afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		if (!isCyclic) {
			// 不循环时首尾不能再拖出一行
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	/** 停止后回弹到整行 */
	private void justify() {
		int itemHeight = getItemHeight();
		// Past half a row, the wheel first scrolls the rest of the way to the next row: offset 70
		// with 108 px rows scrolls 38 more, and -70 scrolls -38, each ending at 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset % itemHeight
					: -(itemHeight + scrollingOffset % itemHeight));
		}
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			scroller.forceFinished(true);
			// Whatever remains, under half a row, is animated back to zero over 200 ms.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			isScrolling = true;
			post(animation);
		} else {
			isScrolling = false;
			invalidate();
		}
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Stops quietly when onDown or the end of an animation has cleared the flag.
			if (!isScrolling) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Scroller positions count from 0, so only the change since the last frame is passed
			// to doScroll.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Reposts every FRAME_DELAY ms until the Scroller finishes, then snaps any leftover
			// offset with another justify.
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0 && Math.abs(scrollingOffset) >= 1) {
				justify();
			} else {
				isScrolling = false;
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops it, so the finger takes over from the current
			// offset.
			if (isScrolling) {
				scroller.forceFinished(true);
				isScrolling = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous position minus the current one, so it is negated: dragging
			// down gives a positive delta.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			// 正方向（向下甩）使当前项变小
			int maxY = isCyclic ? 0x7FFFFFF : currentItem * itemHeight;
			// Bounds in pixels of scroller travel; without wrapping they are the distances to the
			// first and last items, so item 3 of 10 with 108 px rows gives maxY 324 and minY -648;
			// cyclic mode uses fixed constant bounds.
			int minY = isCyclic ? -0x7FFFFFF : -(getItemsCount() - 1 - currentItem) * itemHeight;
			lastScrollY = 0;
			scroller.forceFinished(true);
			// Half the velocity is used, so the fling travels less than the raw speed would; the
			// animation then feeds the positions to doScroll.
			scroller.fling(0, 0, 0, (int) velocityY / 2, 0, 0, minY, maxY);
			isScrolling = true;
			post(animation);
			return true;
		}
	};
}
