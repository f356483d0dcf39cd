// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/** Pie chart: one slice per entry of the data set, starting at the top and going clockwise. */
public class PieChart extends Chart<PieData> {
	private static final float START_ANGLE = 270f;
	private float mHoleRadiusPercent = 50f;
	private boolean mDrawHole = true;
	private boolean mDrawCenterText = true;
	private String mCenterText = "";
	private float mCenterTextSize = 12f;
	private boolean mUsePercentValues = false;
	private boolean mRotationEnabled = true;
	private final RectF mCircle = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Radius of the hole in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setCenterText(String text) {
		mCenterText = text == null ? "" : text;
	}

	public String getCenterText() {
		return mCenterText;
	}

	/** Size in dp. */
	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setRotationEnabled(boolean enabled) {
		// The flag is stored but never read, so this stub does not turn the pie on a drag, unlike
		// MPAndroidChart, where an enabled pie rotates with the finger.
		mRotationEnabled = enabled;
	}

	@Override
	protected void calcContent(float legendH) {
		float left = getPaddingLeft() + dp(8);
		float top = getPaddingTop() + dp(8);
		float right = getWidth() - getPaddingRight() - dp(8);
		float bottom = getHeight() - getPaddingBottom() - dp(8) - legendH;
		mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
		float r = Math.min(mContent.width(), mContent.height()) / 2f;
		float cx = mContent.centerX();
		float cy = mContent.centerY();
		mCircle.set(cx - r, cy - r, cx + r, cy + r);
	}

	private float sum(PieDataSet set) {
		float s = set.getYValueSum();
		return s <= 0f ? 1f : s;
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = sum(set);
		float r = mCircle.width() / 2f;
		float cx = mCircle.centerX();
		float cy = mCircle.centerY();
		float angle = START_ANGLE;
		mPaint.setPathEffect(null);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size(); i++) {
			float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
			mPaint.setColor(set.getColor(i));
			canvas.drawArc(mCircle, angle, sweep, true, mPaint);
			angle += sweep;
		}
		if (set.getSliceSpace() > 0f && entries.size() > 1) {
			mPaint.setStyle(Paint.Style.STROKE);
			// Here the slice space is the width in dp of white lines along the slice borders.
			// MPAndroidChart 2.1 reads it as degrees left out of each slice, so its gaps differ in
			// size and show the background rather than white.
			mPaint.setStrokeWidth(dp(set.getSliceSpace()));
			mPaint.setColor(Color.WHITE);
			angle = START_ANGLE;
			for (int i = 0; i < entries.size(); i++) {
				double rad = Math.toRadians(angle);
				canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * r, cy + (float) Math.sin(rad) * r, mPaint);
				angle += Math.abs(entries.get(i).getVal()) / total * 360f;
			}
		}
		float holeR = mDrawHole ? r * mHoleRadiusPercent / 100f : 0f;
		if (mDrawHole) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, holeR, mPaint);
		}
		// values (and x labels) in the middle of each slice
		if (set.isDrawValuesEnabled()) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(dp(set.getValueTextSize()));
			mTextPaint.setColor(set.getValueTextColor());
			float labelR = mDrawHole ? (holeR + r) / 2f : r * 0.65f;
			angle = START_ANGLE;
			List<String> xVals = mData.getXVals();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float sweep = Math.abs(e.getVal()) / total * 360f;
				double rad = Math.toRadians(angle + sweep / 2f);
				float x = cx + (float) Math.cos(rad) * labelR;
				float y = cy + (float) Math.sin(rad) * labelR;
				float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
				String text;
				if (mData.getValueFormatter() != null) {
					text = formatValue(value, e, 0);
				} else if (mUsePercentValues) {
					text = String.format(Locale.US, "%.1f %%", value);
				} else {
					text = formatNumber(value, 2);
				}
				if (text != null && text.length() > 0) {
					canvas.drawText(text, x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
				}
				int xi = e.getXIndex();
				if (xi >= 0 && xi < xVals.size() && xVals.get(xi) != null && xVals.get(xi).length() > 0) {
					canvas.drawText(xVals.get(xi), x, y + mTextPaint.getTextSize() * 1.4f, mTextPaint);
				}
				angle += sweep;
			}
		}
		if (mDrawCenterText && mCenterText.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(dp(mCenterTextSize));
			mTextPaint.setColor(Color.BLACK);
			String[] lines = mCenterText.split("\n");
			float lh = mTextPaint.getTextSize() * 1.2f;
			float y = cy - lh * (lines.length - 1) / 2f + mTextPaint.getTextSize() / 3f;
			for (String line : lines) {
				canvas.drawText(line, cx, y, mTextPaint);
				y += lh;
			}
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		float cx = mCircle.centerX();
		float cy = mCircle.centerY();
		float dx = x - cx;
		float dy = y - cy;
		float r = mCircle.width() / 2f;
		if (dx * dx + dy * dy > r * r) {
			return null;
		}
		float a = (float) Math.toDegrees(Math.atan2(dy, dx));
		a = ((a - START_ANGLE) % 360f + 360f) % 360f;
		PieDataSet set = mData.getDataSet();
		float total = sum(set);
		float acc = 0f;
		for (Entry e : set.getYVals()) {
			acc += Math.abs(e.getVal()) / total * 360f;
			if (a <= acc) {
				return new Highlight(e.getXIndex(), 0);
			}
		}
		return null;
	}

	@Override
	protected float[] getMarkerPosition(Entry target, Highlight h) {
		PieDataSet set = mData.getDataSet();
		float total = sum(set);
		float angle = START_ANGLE;
		for (Entry e : set.getYVals()) {
			float sweep = Math.abs(e.getVal()) / total * 360f;
			if (e == target) {
				angle += sweep / 2f;
				break;
			}
			angle += sweep;
		}
		float r = mCircle.width() / 2f * 0.75f;
		double rad = Math.toRadians(angle);
		return new float[] { mCircle.centerX() + (float) Math.cos(rad) * r,
				mCircle.centerY() + (float) Math.sin(rad) * r };
	}
}
