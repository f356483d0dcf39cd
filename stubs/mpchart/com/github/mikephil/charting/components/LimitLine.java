// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal line at a y value, with a label. */
public class LimitLine extends ComponentBase {
	public enum LimitLabelPosition {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	private final float mLimit;
	private final String mLabel;
	private float mLineWidth = 2f;
	private int mLineColor = Color.rgb(237, 91, 91);
	private float[] mDash;
	private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

	public LimitLine(float limit, String label) {
		mLimit = limit;
		mLabel = label;
	}

	public float getLimit() {
		return mLimit;
	}

	public String getLabel() {
		return mLabel;
	}

	/** Width in dp. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public int getLineColor() {
		return mLineColor;
	}

	/** Dashes of lineLength, gaps of spaceLength (dp); phase is ignored. */
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		mDash = new float[] { lineLength, spaceLength };
	}

	public float[] getDash() {
		return mDash;
	}

	public void setLabelPosition(LimitLabelPosition pos) {
		mLabelPosition = pos;
	}

	public LimitLabelPosition getLabelPosition() {
		return mLabelPosition;
	}
}
