/*
 * Holds one energy item's name and parameter id, a value and an average as doubles, and its
 * minimum and maximum as strings. The doubles read 0.0 and the strings null until set. Nothing
 * relates min, max and avg to one another or to the value.
 */
package com.cylelix.elecbee.bean;

public class EnergyAllData {
	private String eneName;
	private String devParamId;
	private double eneValue;
	private String min;
	private String max;
	private double avg;
	public void setEneName(String eneName) {
		this.eneName = eneName;
	}
	public void setDevParamId(String devParamId) {
		this.devParamId = devParamId;
	}
	public void setEneValue(double eneValue) {
		this.eneValue = eneValue;
	}
	public void setMin(String min) {
		this.min = min;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public String getEneName() {
		return eneName;
	}
	public String getDevParamId() {
		return devParamId;
	}
	public double getEneValue() {
		return eneValue;
	}
	public String getMin() {
		return min;
	}
	public String getMax() {
		return max;
	}
	public double getAvg() {
		return avg;
	}
	public void setAvg(double avg) {
		this.avg = avg;
	}
	

}
