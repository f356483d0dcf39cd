// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Color;

/** A line: entries plus line and circle styling. */
public class LineDataSet extends DataSet<Entry> {
	private float mLineWidth = 2.5f;
	private float mCircleSize = 4f;
	private int mCircleColor = Color.rgb(140, 234, 255);
	private int mCircleColorHole = Color.WHITE;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Width in dp. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/** Radius in dp. */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleColorHole(int color) {
		mCircleColorHole = color;
	}

	public int getCircleHoleColor() {
		return mCircleColorHole;
	}
}
