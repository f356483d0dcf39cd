// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** A y axis (left or right) with its limit lines. */
public class YAxis extends AxisBase {
	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency mDependency;
	private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();
	private int mLabelCount = 6;
	private boolean mForceLabels = false;

	public YAxis(AxisDependency dependency) {
		mDependency = dependency;
	}

	public AxisDependency getAxisDependency() {
		return mDependency;
	}

	public void addLimitLine(LimitLine l) {
		mLimitLines.add(l);
	}

	public void removeAllLimitLines() {
		mLimitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return mLimitLines;
	}

	public void setLabelCount(int count, boolean force) {
		mLabelCount = Math.max(2, Math.min(count, 25));
		mForceLabels = force;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public boolean isForceLabelsEnabled() {
		return mForceLabels;
	}
}
