// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart where the data is drawn. */
public class ViewPortHandler {
	private final RectF mContentRect = new RectF();

	public RectF getContentRect() {
		return mContentRect;
	}

	public void setContentRect(float left, float top, float right, float bottom) {
		mContentRect.set(left, top, right, bottom);
	}
}
