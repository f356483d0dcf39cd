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
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of the charts: a plain View that keeps the data it is given (getData()) and draws it at
 * once in onDraw (the animate* calls only redraw). A tap selects the nearest value, tells the
 * listener and shows the marker there; selectValue(xIndex, dataSetIndex) does the same from code.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	protected String mDescription = "Description";
	protected int mDescriptionColor = Color.BLACK;
	protected String mNoDataText = "No chart data available.";
	protected String mNoDataTextDescription;
	protected final Legend mLegend = new Legend();
	protected boolean mTouchEnabled = true;
	protected MarkerView mMarkerView;
	protected OnChartValueSelectedListener mSelectionListener;
	protected Highlight mHighlight;
	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	protected final RectF mContent = new RectF();
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float mDensity;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	protected float dp(float v) {
		return v * mDensity;
	}

	public void setData(T data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
		invalidate();
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescriptionColor(int color) {
		mDescriptionColor = color;
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	public MarkerView getMarkerView() {
		return mMarkerView;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	/** Draws at once (no animation in this stand-in). */
	public void animateX(int durationMillis) {
		invalidate();
	}

	/** Draws at once (no animation in this stand-in). */
	public void animateY(int durationMillis) {
		invalidate();
	}

	/** Draws at once (no animation in this stand-in). */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	/** Current selection or null. */
	public Highlight getHighlight() {
		return mHighlight;
	}

	/**
	 * Selects the value h points at (as a tap would) and tells the listener; null clears the
	 * selection and calls onNothingSelected.
	 */
	public void highlightTouch(Highlight h) {
		Entry e = h == null ? null : entryFor(h);
		if (e == null) {
			mHighlight = null;
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
		} else {
			mHighlight = h;
			if (mSelectionListener != null) {
				mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
			}
		}
		invalidate();
	}

	/** Test hook: acts like a tap on the value at xIndex of data set dataSetIndex. */
	public void selectValue(int xIndex, int dataSetIndex) {
		highlightTouch(new Highlight(xIndex, dataSetIndex));
	}

	protected Entry entryFor(Highlight h) {
		if (mData == null) {
			return null;
		}
		DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
		return set == null ? null : set.getEntryForXIndex(h.getXIndex());
	}

	protected boolean hasValues() {
		return mData != null && mData.getYValCount() > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || !hasValues()) {
			return super.onTouchEvent(event);
		}
		// Only a tap is handled here: down is claimed and up selects. Drags, flings and pinch
		// zoom, which MPAndroidChart's touch listeners act on, do nothing in this stub.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
			if (h == null || (mHighlight != null && mHighlight.getXIndex() == h.getXIndex()
					&& mHighlight.getDataSetIndex() == h.getDataSetIndex())) {
				highlightTouch(null);
			} else {
				highlightTouch(h);
			}
			performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasValues()) {
			drawNoData(canvas);
			return;
		}
		float legendH = mLegend.isEnabled() ? dp(mLegend.getTextSize()) + dp(8) : 0f;
		calcContent(legendH);
		mViewPortHandler.setContentRect(mContent.left, mContent.top, mContent.right, mContent.bottom);
		drawData(canvas);
		drawDescription(canvas);
		if (mLegend.isEnabled()) {
			drawLegend(canvas, legendH);
		}
		drawMarker(canvas);
	}

	/** Sets mContent, leaving legendH px at the bottom. */
	protected abstract void calcContent(float legendH);

	protected abstract void drawData(Canvas canvas);

	/** Selection for a tap at (x, y), or null. */
	protected abstract Highlight getHighlightByTouchPoint(float x, float y);

	/** Where the marker of the selected entry points to, in px. */
	protected abstract float[] getMarkerPosition(Entry e, Highlight h);

	protected void drawNoData(Canvas canvas) {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(dp(12));
		mTextPaint.setColor(Color.rgb(247, 189, 51));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawText(mNoDataText, cx, cy, mTextPaint);
		if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
			canvas.drawText(mNoDataTextDescription, cx, cy + dp(16), mTextPaint);
		}
	}

	protected void drawDescription(Canvas canvas) {
		if (mDescription == null || mDescription.length() == 0) {
			return;
		}
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		mTextPaint.setTextSize(dp(9));
		mTextPaint.setColor(mDescriptionColor);
		canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10),
				getHeight() - getPaddingBottom() - dp(10), mTextPaint);
	}

	protected void drawLegend(Canvas canvas, float legendH) {
		float size = dp(mLegend.getFormSize());
		float x = getPaddingLeft() + dp(5);
		float y = getHeight() - getPaddingBottom() - legendH / 2f;
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(dp(mLegend.getTextSize()));
		mTextPaint.setColor(mLegend.getTextColor());
		List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
		for (DataSet<? extends Entry> set : sets) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.getColor());
			// The LINE form falls into the square branch here, while MPAndroidChart draws a short
			// line for it.
			if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
				canvas.drawCircle(x + size / 2f, y, size / 2f, mPaint);
			} else {
				canvas.drawRect(x, y - size / 2f, x + size, y + size / 2f, mPaint);
			}
			x += size + dp(4);
			String label = set.getLabel() == null ? "" : set.getLabel();
			canvas.drawText(label, x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
			x += mTextPaint.measureText(label) + dp(10);
		}
	}

	protected void drawMarker(Canvas canvas) {
		if (mMarkerView == null || mHighlight == null) {
			return;
		}
		Entry e = entryFor(mHighlight);
		if (e == null) {
			return;
		}
		float[] pos = getMarkerPosition(e, mHighlight);
		mMarkerView.refreshContent(e, mHighlight);
		mMarkerView.draw(canvas, pos[0], pos[1]);
	}

	/** Text for a value: the data's formatter when set, else up to two decimals. */
	protected String formatValue(float value, Entry e, int dataSetIndex) {
		ValueFormatter f = mData.getValueFormatter();
		if (f != null) {
			return f.getFormattedValue(value, e, dataSetIndex, mViewPortHandler);
		}
		// With no formatter set, this stub trims to at most two decimals, so 12.50 gives "12.5".
		// MPAndroidChart instead falls back to its default formatter, which shows a fixed number
		// of decimals worked out from the data range.
		return formatNumber(value, 2);
	}

	protected static String formatNumber(float value, int maxDecimals) {
		String s = String.format(Locale.US, "%." + maxDecimals + "f", value);
		if (s.indexOf('.') >= 0) {
			while (s.endsWith("0")) {
				s = s.substring(0, s.length() - 1);
			}
			if (s.endsWith(".")) {
				s = s.substring(0, s.length() - 1);
			}
		}
		return s;
	}
}
