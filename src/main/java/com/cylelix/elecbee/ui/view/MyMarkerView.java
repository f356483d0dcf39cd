/*
 * A chart marker whose text comes from outside rather than from the selected entry: setContent
 * writes the text, refreshContent does nothing, and the chart places the marker through getXOffset
 * and getYOffset. The background color is chosen once in the constructor; the horizontal anchor
 * comes from setXoffset and centres the marker by default.
 */
package com.cylelix.elecbee.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.cylelix.elecbee.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 折线图选中点上方的提示气泡，文字由 setContent 给出（在 onValueSelected 里调用）。
 * <ul>
 * <li>构造的 mode 选气泡颜色：0 蓝色 (#70b4ff，单耗曲线的颜色)，1 黄色 (#ffd705，能耗曲线的颜色)。</li>
 * <li>setContent 的 mode 选文字颜色：0 深色 (#333333)，1 白色。</li>
 * <li>setXoffset(n)：气泡左移自身宽度的 1/n。1 整个在点的左边（最右一个点），2 居中，
 * 7、10 大部分在点的右边（第一个点）。</li>
 * </ul>
 */
public class MyMarkerView extends MarkerView {
	private TextView tvContent;
	private int xoffset = 2;

	public MyMarkerView(Context context, int layoutResource, int mode) {
		super(context, layoutResource);
		// A layout without an R.id.text view leaves tvContent null, and then no background or text
		// is applied.
		tvContent = (TextView) findViewById(R.id.text);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(mode == 0 ? Color.parseColor("#70b4ff") : Color.parseColor("#ffd705"));
		// The corner radius is 6 dp, turned into pixels with the display density.
		bg.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
		if (tvContent != null) {
			tvContent.setBackgroundDrawable(bg);
		}
	}

	/**
	 * 气泡的水平位置：左移自身宽度的 1/offset
	 */
	public void setXoffset(int offset) {
		// Zero or negative values are ignored, which keeps getXOffset from dividing by zero.
		if (offset > 0) {
			this.xoffset = offset;
		}
	}

	/**
	 * 气泡文字及文字颜色 (0 深色，1 白色)
	 */
	public void setContent(String content, int mode) {
		if (tvContent != null) {
			tvContent.setText(content);
			tvContent.setTextColor(mode == 1 ? Color.WHITE : Color.parseColor("#333333"));
		}
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// 文字已在 setContent 中设置
	}

	@Override
	public int getXOffset(float xpos) {
		// Integer division: width 120 with xoffset 2 shifts the marker 60 px left (centred), with
		// 1 it shifts 120 px (wholly left of the point), and with 10 it shifts 12 px.
		return -(getWidth() / xoffset);
	}

	@Override
	public int getYOffset(float ypos) {
		// 气泡在点的上方，留出一点间隔
		return -getHeight() - (int) (4 * getResources().getDisplayMetrics().density);
	}
}
