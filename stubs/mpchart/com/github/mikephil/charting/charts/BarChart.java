// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Bar chart: one bar per entry, in the slot of its x index; several data sets stand side by side. */
public class BarChart extends BarLineChartBase<BarData> {
	private boolean mDrawBarShadow = false;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	@Override
	protected boolean isCenteredInSlots() {
		return true;
	}

	@Override
	protected void drawValues(Canvas canvas) {
		List<BarDataSet> sets = mData.getDataSets();
		int n = Math.max(1, sets.size());
		float slot = mContent.width() / Math.max(1, mXCount);
		float zeroY = yPos(Math.max(mYMin, Math.min(0f, mYMax)));
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float groupW = slot * (1f - set.getBarSpace());
			float barW = groupW / n;
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float left = xPos(e.getXIndex()) - groupW / 2f + s * barW;
				float top = yPos(e.getVal());
				if (mDrawBarShadow) {
					mPaint.setStyle(Paint.Style.FILL);
					// This stub always uses this grey for the shadow. MPAndroidChart instead reads
					// the shadow colour from each data set, where it defaults to this same grey.
					mPaint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left, mContent.top, left + barW, mContent.bottom, mPaint);
				}
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(left, Math.min(top, zeroY), left + barW, Math.max(top, zeroY), mPaint);
				if (set.isDrawValuesEnabled()) {
					mTextPaint.setTextSize(dp(set.getValueTextSize()));
					mTextPaint.setColor(set.getValueTextColor());
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					float ty = e.getVal() >= 0 ? top - dp(3) : top + mTextPaint.getTextSize() + dp(2);
					canvas.drawText(formatValue(e.getVal(), e, s), left + barW / 2f, ty, mTextPaint);
				}
			}
		}
		if (mHighlight != null) {
			BarDataSet hs = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
			if (hs != null && hs.getEntryForXIndex(mHighlight.getXIndex()) != null) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(hs.getHighLightColor());
				// This stub fixes the highlight alpha at 120. MPAndroidChart takes it from the
				// data set's own highlight alpha, which defaults to 120.
				mPaint.setAlpha(120);
				float x = xPos(mHighlight.getXIndex());
				canvas.drawRect(x - slot / 2f, mContent.top, x + slot / 2f, mContent.bottom, mPaint);
				mPaint.setAlpha(255);
			}
		}
	}
}
