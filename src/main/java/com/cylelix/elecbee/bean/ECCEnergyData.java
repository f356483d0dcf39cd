/*
 * Stores an average, a maximum and a minimum as doubles; each is set independently and is 0.0
 * until set.
 */
package com.cylelix.elecbee.bean;

/**
 * 能耗单元单耗的平均值、最大值、最小值。
 */
public class ECCEnergyData {
	private double avg;
	private double max;
	private double min;

	public void setAvg(double avg) {
		this.avg = avg;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public void setMin(double min) {
		this.min = min;
	}
}
