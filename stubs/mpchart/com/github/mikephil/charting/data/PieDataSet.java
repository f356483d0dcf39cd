// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Pie slices: entries plus the gap between slices. */
public class PieDataSet extends DataSet<Entry> {
	private float mSliceSpace = 0f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Gap between slices in dp. */
	public void setSliceSpace(float degrees) {
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	public float getYValueSum() {
		float sum = 0f;
		for (Entry e : mValues) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}
}
