// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Line chart: each data set is a line through its values, with a circle at each value. */
public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean isCenteredInSlots() {
		return false;
	}

	@Override
	protected void drawValues(Canvas canvas) {
		List<LineDataSet> sets = mData.getDataSets();
		// highlight line first, so that the data is drawn over it
		if (mHighlight != null) {
			LineDataSet hs = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
			if (hs != null && hs.getEntryForXIndex(mHighlight.getXIndex()) != null) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(dp(1));
				mPaint.setColor(hs.getHighLightColor());
				float x = xPos(mHighlight.getXIndex());
				// Here the vertical highlight line lies beneath the data. MPAndroidChart draws its
				// highlight after the data, so there it lies on top.
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			}
		}
		for (int s = 0; s < sets.size(); s++) {
			LineDataSet set = sets.get(s);
			List<Entry> entries = set.getYVals();
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = xPos(e.getXIndex());
				float y = yPos(e.getVal());
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(set.getLineWidth()));
			mPaint.setColor(set.getColor());
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			float r = dp(set.getCircleSize());
			for (Entry e : entries) {
				float x = xPos(e.getXIndex());
				float y = yPos(e.getVal());
				mPaint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, r, mPaint);
				mPaint.setColor(set.getCircleHoleColor());
				canvas.drawCircle(x, y, r / 2f, mPaint);
			}
			if (set.isDrawValuesEnabled()) {
				mTextPaint.setTextSize(dp(set.getValueTextSize()));
				mTextPaint.setColor(set.getValueTextColor());
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				for (Entry e : entries) {
					canvas.drawText(formatValue(e.getVal(), e, s), xPos(e.getXIndex()),
							yPos(e.getVal()) - r - dp(3), mTextPaint);
				}
			}
		}
	}
}
