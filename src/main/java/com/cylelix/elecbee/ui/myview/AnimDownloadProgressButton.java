/*
 * A TextView that paints its own pill-shaped background in a colour chosen by a two-value state,
 * with centred white text drawn on top. setState redraws only when the value actually changes, and
 * setCurrentText just sets the text.
 */
package com.cylelix.elecbee.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载按钮：圆角色块上显示一行文字。状态 NORMAL 为蓝色，DOWNLOADING 为浅色。
 */
public class AnimDownloadProgressButton extends TextView {

	/** 普通状态 */
	public static final int NORMAL = 0;
	/** 下载中 */
	public static final int DOWNLOADING = 1;

	private int mState = NORMAL;
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public AnimDownloadProgressButton(Context context) {
		this(context, null);
	}

	public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setClickable(true);
		// The standard background is made transparent so that only the rounded shape painted in
		// onDraw shows.
		setBackgroundColor(Color.TRANSPARENT);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		if (mState != state) {
			mState = state;
			invalidate();
		}
	}

	public void setCurrentText(String text) {
		setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any state other than DOWNLOADING, including unknown values, gets the darker NORMAL
		// colour.
		backgroundPaint.setColor(mState == DOWNLOADING ? Color.parseColor("#8FB4E3") : Color.parseColor("#1E5AA8"));
		rect.set(0, 0, getWidth(), getHeight());
		// A radius of half the height gives fully round ends; for example, a 40 px tall button
		// gets 20 px corners.
		float radius = getHeight() / 2f;
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
		// super draws the text after the shape, which keeps the text on top of it.
		super.onDraw(canvas);
	}
}
