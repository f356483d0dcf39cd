// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

/** One value of a data set, placed at an x index. */
public class Entry {
	private float val;
	private int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}

	@Override
	public String toString() {
		return "Entry(x=" + xIndex + ", val=" + val + ")";
	}
}
