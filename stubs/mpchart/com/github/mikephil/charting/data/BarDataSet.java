// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars: entries plus the share of each slot left empty between bars. */
public class BarDataSet extends DataSet<BarEntry> {
	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** Percent (0..100) of each slot kept free between two bars. */
	public void setBarSpacePercent(float percent) {
		mBarSpace = Math.max(0f, Math.min(percent, 100f)) / 100f;
	}

	public float getBarSpace() {
		return mBarSpace;
	}
}
