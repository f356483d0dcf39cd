// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

/** Common part of the data sets: entries, label, colours and value text. */
public abstract class DataSet<T extends Entry> {
	protected List<T> mValues;
	protected String mLabel;
	protected List<Integer> mColors = new ArrayList<Integer>();
	protected boolean mDrawValues = true;
	protected float mValueTextSize = 17f;
	protected int mValueTextColor = Color.BLACK;
	protected int mHighLightColor = Color.rgb(255, 187, 115);

	public DataSet(List<T> values, String label) {
		mValues = values == null ? new ArrayList<T>() : values;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
	}

	public List<T> getYVals() {
		return mValues;
	}

	public int getEntryCount() {
		return mValues.size();
	}

	public String getLabel() {
		return mLabel;
	}

	/** The entry whose x index is the given one, or null. */
	public T getEntryForXIndex(int xIndex) {
		for (T e : mValues) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : mValues) {
			min = Math.min(min, e.getVal());
		}
		return mValues.isEmpty() ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : mValues) {
			max = Math.max(max, e.getVal());
		}
		return mValues.isEmpty() ? 0f : max;
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		mColors.clear();
		if (colors != null) {
			mColors.addAll(colors);
		}
		if (mColors.isEmpty()) {
			mColors.add(Color.rgb(140, 234, 255));
		}
	}

	public List<Integer> getColors() {
		return mColors;
	}

	/** Colour for the entry at the given position; the list repeats. */
	public int getColor(int index) {
		return mColors.get(Math.abs(index) % mColors.size());
	}

	public int getColor() {
		return mColors.get(0);
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	/** Size in dp. */
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}
}
