// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

/** The legend; drawn below the chart when enabled. */
public class Legend extends ComponentBase {
	public enum LegendForm {
		SQUARE, CIRCLE, LINE
	}

	private LegendForm mShape = LegendForm.SQUARE;
	private float mFormSize = 8f;

	public void setForm(LegendForm shape) {
		mShape = shape;
	}

	public LegendForm getForm() {
		return mShape;
	}

	/** Size in dp. */
	public void setFormSize(float size) {
		mFormSize = size;
	}

	public float getFormSize() {
		return mFormSize;
	}
}
