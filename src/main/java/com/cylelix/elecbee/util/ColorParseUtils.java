/*
 * Maps an energy type code to a chart color from a fixed palette.
 */
package com.cylelix.elecbee.util;

import android.graphics.Color;

/**
 * 能源类型 → 图表颜色。
 */
public class ColorParseUtils {

	/** 0 电、1 水、2 天然气、3 蒸汽、4 热水、5 压缩空气，其余按序号循环取色 */
	private static final String[] COLORS = { "#F5A623", "#4A90E2", "#7ED321", "#9B9B9B", "#D0021B",
			"#50E3C2", "#BD10E0", "#8B572A", "#417505", "#F8E71C" };

	public static int getColor(String eneType) {
		int index = 0;
		if (eneType != null) {
			try {
				index = Integer.parseInt(eneType.trim());
			} catch (NumberFormatException e) {
				// A non-numeric code still gets a stable color through the string's hash.
				index = eneType.hashCode();
			}
		}
		// Taking abs after the modulo keeps negative values in range: -3 % 10 is -3, and abs gives
		// 3. A code of 12 maps to 2.
		index = Math.abs(index % COLORS.length);
		return Color.parseColor(COLORS[index]);
	}
}
