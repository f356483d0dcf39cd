// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** x labels plus the data sets shown by a chart. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
	protected List<String> mXVals;
	protected List<T> mDataSets;
	protected ValueFormatter mValueFormatter;

	public ChartData(List<String> xVals, List<T> sets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = sets == null ? new ArrayList<T>() : sets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
	}

	public int getYValCount() {
		int n = 0;
		for (T set : mDataSets) {
			n += set.getEntryCount();
		}
		return n;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		boolean any = false;
		for (T set : mDataSets) {
			if (set.getEntryCount() > 0) {
				min = Math.min(min, set.getYMin());
				any = true;
			}
		}
		return any ? min : 0f;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		boolean any = false;
		for (T set : mDataSets) {
			if (set.getEntryCount() > 0) {
				max = Math.max(max, set.getYMax());
				any = true;
			}
		}
		return any ? max : 0f;
	}

	/**
	 * Keeps the formatter only on the chart data, null included; MPAndroidChart's ChartData
	 * instead passes a non-null formatter on to each of its data sets.
	 */
	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
