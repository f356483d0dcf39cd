/*
 * Maps positions 0 to count-1 onto the decimal strings of minValue to maxValue; for example, 1 to
 * 12 gives 12 items, with index 0 shown as "1".
 */
package com.cylelix.elecbee.data_picker;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue 的整数。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index returns null, and WheelView skips drawing that row.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the widest value, plus one for a minus sign when negatives exist:
		// -5 to 10 gives 2 + 1 = 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
