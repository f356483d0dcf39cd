/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text, and that empties the field when a touch is released over that area. The field is its
 * own focus listener and text watcher. Both paths call setClearIconVisible, which swaps only the
 * right drawable and keeps the other three. When the layout gives no right drawable, a drawn grey
 * circle with a white cross is used instead.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点击图标清空文字。
 * 图标取布局里的 drawableRight；没有则画一个灰色圆形叉号。左、上、下的图标保持不变。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	/** 清除图标 */
	private Drawable mClearDrawable;
	/**
	 * Set by onFocusChange so that onTextChanged knows whether the icon may be shown.
	 */
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of the compound drawables is the right side, and whatever the layout put there
		// becomes the clear icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = new ClearDrawable();
		}
		// setCompoundDrawables shows a drawable only with bounds set, and the drawn fallback has
		// none; at 40 px text size it is sized to 44 by 44 px.
		if (mClearDrawable.getBounds().isEmpty()) {
			int size = (int) (getTextSize() * 1.1f);
			// The drawn icon reports no intrinsic size and is excluded by type anyway, so it
			// always takes the text-based size.
			if (mClearDrawable.getIntrinsicWidth() > 0 && mClearDrawable.getIntrinsicHeight() > 0
					&& !(mClearDrawable instanceof ClearDrawable)) {
				mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
			} else {
				mClearDrawable.setBounds(0, 0, size, size);
			}
		}
		// Hidden at start, which also removes the layout's right drawable until focus and text
		// bring it back.
		setClearIconVisible(false);
		// Registering this replaces any earlier focus listener, and a listener set later would
		// stop the icon from following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 抬起手指的位置落在清除图标上时清空文字
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable right = getCompoundDrawables()[2];
			if (right != null) {
				float x = event.getX();
				// Example: width 300, total right padding 60 and right padding 10 give a hit range
				// of x between 240 and 290, which is where the icon sits.
				boolean touchable = x > (getWidth() - getTotalPaddingRight())
						&& x < (getWidth() - getPaddingRight());
				if (touchable) {
					setText("");
				}
			}
		}
		// The event still reaches super, so normal handling such as focus and cursor placement
		// goes on after clearing.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			// On gaining focus the icon follows whether there is text; losing focus always hides
			// it.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 显示或隐藏清除图标，其余三个方向的图标保持原样
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// The call is skipped when the drawable would not change, avoiding a needless relayout on
		// every keystroke.
		if (d[2] != right) {
			setCompoundDrawables(d[0], d[1], right, d[3]);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text set while the field is unfocused, for example from code, leaves the icon hidden.
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 默认的清除图标：灰色圆形中一个白色叉号
	 */
	private static class ClearDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int alpha = 255;

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The circle fills the shorter side; for example, 44 by 44 bounds give r 22, a cross
			// arm of 9.9 px each way and a stroke of 5.5 px.
			float r = Math.min(b.width(), b.height()) / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFBBBBBB);
			// Alpha is applied again after each setColor because setColor also replaces the alpha
			// channel.
			paint.setAlpha(alpha);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha(alpha);
			paint.setStrokeWidth(Math.max(2f, r / 4f));
			paint.setStrokeCap(Paint.Cap.ROUND);
			float a = r * 0.45f;
			canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
			canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			this.alpha = alpha;
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the corners outside the circle are left undrawn.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
