// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The bubble drawn at a selected value. Subclasses fill it in refreshContent and place it with
 * the offsets. It is not added to the window: the chart measures and draws it itself.
 */
public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	/** Called before each draw with the selected entry. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Added to the x position of the value, in px (e.g. -(getWidth() / 2) to centre). */
	public abstract int getXOffset(float xpos);

	/** Added to the y position of the value, in px (e.g. -getHeight() to sit above). */
	public abstract int getYOffset(float ypos);

	/** Draws the bubble for the value at (posx, posy). */
	public void draw(Canvas canvas, float posx, float posy) {
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		posx += getXOffset(posx);
		posy += getYOffset(posy);
		int save = canvas.save();
		canvas.translate(posx, posy);
		draw(canvas);
		canvas.restoreToCount(save);
	}
}
