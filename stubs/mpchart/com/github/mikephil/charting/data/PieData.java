// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Data of a PieChart: one data set. */
public class PieData extends ChartData<PieDataSet> {
	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, one(dataSet));
	}

	private static List<PieDataSet> one(PieDataSet set) {
		List<PieDataSet> list = new ArrayList<PieDataSet>();
		if (set != null) {
			list.add(set);
		}
		return list;
	}

	public PieDataSet getDataSet() {
		return mDataSets.isEmpty() ? null : mDataSets.get(0);
	}
}
