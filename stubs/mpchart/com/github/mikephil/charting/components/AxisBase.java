// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What both axes share: grid lines and the axis line. */
public abstract class AxisBase extends ComponentBase {
	protected int mGridColor = Color.GRAY;
	protected boolean mDrawGridLines = true;
	protected int mAxisLineColor = Color.GRAY;

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}
}
