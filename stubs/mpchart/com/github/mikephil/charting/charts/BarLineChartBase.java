// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Charts with an x axis and two y axes (line and bar): axes, grid and limit lines. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	protected final XAxis mXAxis = new XAxis();
	protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	protected boolean mDrawGridBackground = true;
	protected int mGridBackgroundColor = Color.rgb(240, 240, 240);
	protected boolean mDrawBorders = false;
	protected int mBorderColor = Color.BLACK;
	protected boolean mDragEnabled = true;
	protected boolean mScaleEnabled = true;
	protected boolean mPinchZoom = false;

	/** y range and step of the left axis, worked out in calcContent. */
	protected float mYMin, mYMax, mYStep;
	protected int mXCount;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setGridBackgroundColor(int color) {
		mGridBackgroundColor = color;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/** True for bars: each x index owns a slot and values sit in its middle. */
	protected abstract boolean isCenteredInSlots();

	protected float xPos(int xIndex) {
		float w = mContent.width();
		if (isCenteredInSlots()) {
			return mContent.left + (xIndex + 0.5f) * w / Math.max(1, mXCount);
		}
		if (mXCount <= 1) {
			return mContent.left + w / 2f;
		}
		return mContent.left + xIndex * w / (mXCount - 1);
	}

	protected float yPos(float val) {
		float range = mYMax - mYMin;
		return mContent.bottom - (val - mYMin) / range * mContent.height();
	}

	private void calcYRange() {
		float min = mData.getYMin();
		float max = mData.getYMax();
		// Every left-axis limit line widens the range here. MPAndroidChart does not stretch the
		// axis range for limit lines, so a line outside the data is cut off there but shown in
		// this stub.
		for (LimitLine l : mAxisLeft.getLimitLines()) {
			min = Math.min(min, l.getLimit());
			max = Math.max(max, l.getLimit());
		}
		// the axis starts at zero
		if (min > 0f) {
			// Zero is always kept in the range, whereas the library's YAxis lets
			// setStartAtZero(false) turn this off.
			min = 0f;
		}
		if (max < 0f) {
			max = 0f;
		}
		if (max - min < 1e-6f) {
			max = min + 1f;
		}
		// 10 % room above the highest value (and below the lowest negative one)
		float span = max - min;
		// The 10 % room is fixed here. The library takes it from YAxis setSpaceTop and
		// setSpaceBottom, where 10 % is only the default.
		if (max > 0f) {
			max += span * 0.1f;
		}
		if (min < 0f) {
			min -= span * 0.1f;
		}
		int count = mAxisLeft.getLabelCount();
		float raw = (max - min) / (count - 1);
		float step = niceStep(raw);
		mYMin = (float) (Math.floor(min / step) * step);
		mYMax = (float) (Math.ceil(max / step) * step);
		if (mYMax - mYMin < 1e-6f) {
			mYMax = mYMin + step;
		}
		mYStep = step;
	}

	private static float niceStep(float raw) {
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double n = raw / mag;
		double nice = n <= 1 ? 1 : n <= 2 ? 2 : n <= 2.5 ? 2.5 : n <= 5 ? 5 : 10;
		return (float) (nice * mag);
	}

	private int stepDecimals() {
		int d = 0;
		float s = mYStep;
		while (d < 4 && Math.abs(s - Math.round(s)) > 1e-4f) {
			s *= 10f;
			d++;
		}
		return d;
	}

	private float maxLabelWidth(YAxis axis) {
		if (!axis.isEnabled() || axis.getTextSize() <= 0f) {
			return 0f;
		}
		mTextPaint.setTextSize(dp(axis.getTextSize()));
		float w = 0f;
		int d = stepDecimals();
		for (float v = mYMin; v <= mYMax + mYStep / 2f; v += mYStep) {
			w = Math.max(w, mTextPaint.measureText(formatNumber(v, d)));
		}
		return w + dp(6);
	}

	private boolean xLabelsAtBottom() {
		return mXAxis.getPosition() != XAxis.XAxisPosition.TOP
				&& mXAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
	}

	@Override
	protected void calcContent(float legendH) {
		int maxIndex = -1;
		List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
		for (DataSet<? extends Entry> set : sets) {
			for (Entry e : set.getYVals()) {
				maxIndex = Math.max(maxIndex, e.getXIndex());
			}
		}
		mXCount = Math.max(mData.getXValCount(), maxIndex + 1);
		calcYRange();
		float xLabelH = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) + dp(6) : 0f;
		float left = getPaddingLeft() + dp(8) + maxLabelWidth(mAxisLeft);
		float right = getWidth() - getPaddingRight() - dp(8) - maxLabelWidth(mAxisRight);
		float top = getPaddingTop() + dp(12) + (xLabelsAtBottom() ? 0f : xLabelH);
		float bottom = getHeight() - getPaddingBottom() - dp(6) - legendH - (xLabelsAtBottom() ? xLabelH : 0f);
		if (right <= left) {
			right = left + 1;
		}
		if (bottom <= top) {
			bottom = top + 1;
		}
		mContent.set(left, top, right, bottom);
	}

	@Override
	protected void drawData(Canvas canvas) {
		drawAxesAndGrid(canvas);
		drawValues(canvas);
		drawLimitLines(canvas);
	}

	/** Draws the data sets inside mContent. */
	protected abstract void drawValues(Canvas canvas);

	protected void drawAxesAndGrid(Canvas canvas) {
		mPaint.setPathEffect(null);
		if (mDrawGridBackground) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mGridBackgroundColor);
			canvas.drawRect(mContent, mPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dp(0.8f));
		int d = stepDecimals();
		for (float v = mYMin; v <= mYMax + mYStep / 2f; v += mYStep) {
			float y = yPos(v);
			if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
				mPaint.setColor(mAxisLeft.getGridColor());
				canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			}
			String label = formatNumber(v, d);
			if (mAxisLeft.isEnabled() && mAxisLeft.getTextSize() > 0f) {
				mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
				mTextPaint.setColor(mAxisLeft.getTextColor());
				mTextPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, mContent.left - dp(4), y + mTextPaint.getTextSize() / 3f, mTextPaint);
			}
			if (mAxisRight.isEnabled() && mAxisRight.getTextSize() > 0f) {
				mTextPaint.setTextSize(dp(mAxisRight.getTextSize()));
				mTextPaint.setColor(mAxisRight.getTextColor());
				mTextPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, mContent.right + dp(4), y + mTextPaint.getTextSize() / 3f, mTextPaint);
			}
		}
		if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
			mPaint.setColor(mXAxis.getGridColor());
			for (int i = 0; i < mXCount; i++) {
				float x = xPos(i);
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			}
		}
		// axis lines
		if (mAxisLeft.isEnabled()) {
			mPaint.setColor(mAxisLeft.getAxisLineColor());
			canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
		}
		if (mAxisRight.isEnabled()) {
			mPaint.setColor(mAxisRight.getAxisLineColor());
			canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mPaint);
		}
		if (mXAxis.isEnabled()) {
			mPaint.setColor(mXAxis.getAxisLineColor());
			float y = xLabelsAtBottom() ? mContent.bottom : mContent.top;
			canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			drawXLabels(canvas);
		}
		if (mDrawBorders) {
			mPaint.setColor(mBorderColor);
			canvas.drawRect(mContent, mPaint);
		}
	}

	private void drawXLabels(Canvas canvas) {
		List<String> labels = mData.getXVals();
		mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
		mTextPaint.setColor(mXAxis.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		float gap = mTextPaint.measureText("h") * mXAxis.getSpaceBetweenLabels();
		float y = xLabelsAtBottom() ? mContent.bottom + mTextPaint.getTextSize() + dp(3) : mContent.top - dp(4);
		float lastRight = -Float.MAX_VALUE;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			if (label == null || label.length() == 0) {
				continue;
			}
			float w = mTextPaint.measureText(label);
			float x = xPos(i) - w / 2f;
			// keep the first and last label inside the view
			x = Math.max(x, getPaddingLeft());
			// The first and last labels are always pulled inside the view, which the library does
			// only after setAvoidFirstLastClipping(true).
			x = Math.min(x, getWidth() - getPaddingRight() - w);
			// Labels are skipped one at a time whenever they would overlap the previous one. The
			// library instead draws every nth label, using a modulus worked out from the label
			// space.
			if (x < lastRight + gap) {
				continue;
			}
			canvas.drawText(label, x, y, mTextPaint);
			lastRight = x + w;
		}
	}

	private void drawLimitLines(Canvas canvas) {
		for (LimitLine l : mAxisLeft.getLimitLines()) {
			float y = yPos(l.getLimit());
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(l.getLineColor());
			mPaint.setStrokeWidth(dp(l.getLineWidth()));
			float[] dash = l.getDash();
			mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] { dp(dash[0]), dp(dash[1]) }, 0f));
			canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
			mPaint.setPathEffect(null);
			String label = l.getLabel();
			if (label == null || label.length() == 0) {
				continue;
			}
			mTextPaint.setTextSize(dp(l.getTextSize()));
			mTextPaint.setColor(l.getTextColor());
			boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
					|| l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
			boolean above = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
					|| l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
			mTextPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float tx = right ? mContent.right - dp(4) : mContent.left + dp(4);
			float ty = above ? y - dp(4) : y + mTextPaint.getTextSize() + dp(2);
			canvas.drawText(label, tx, ty, mTextPaint);
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		if (mXCount <= 0 || mContent.width() <= 0) {
			return null;
		}
		int xIndex;
		if (isCenteredInSlots()) {
			xIndex = (int) Math.floor((x - mContent.left) / (mContent.width() / mXCount));
		} else if (mXCount == 1) {
			xIndex = 0;
		} else {
			xIndex = Math.round((x - mContent.left) / (mContent.width() / (mXCount - 1)));
		}
		xIndex = Math.max(0, Math.min(xIndex, mXCount - 1));
		int best = -1;
		float bestDist = Float.MAX_VALUE;
		List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			Entry e = sets.get(i).getEntryForXIndex(xIndex);
			if (e != null) {
				float dist = Math.abs(yPos(e.getVal()) - y);
				if (dist < bestDist) {
					bestDist = dist;
					best = i;
				}
			}
		}
		return best < 0 ? null : new Highlight(xIndex, best);
	}

	@Override
	protected float[] getMarkerPosition(Entry e, Highlight h) {
		return new float[] { xPos(e.getXIndex()), yPos(e.getVal()) };
	}
}
