/*
 * Holds one chart point: a label for the horizontal axis and a double value, with plain accessors.
 */
package com.cylelix.elecbee.bean;

/**
 * 折线图的一个点：横轴名称和数值。
 */
public class ChartData {
	private String name;
	private double value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
}
