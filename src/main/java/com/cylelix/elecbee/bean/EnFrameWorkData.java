/*
 * Holds one energy item's name, parameter id, value, type, percentage and unit.
 */
package com.cylelix.elecbee.bean;

public class EnFrameWorkData {
private String eneName;
private String devParamId;
/**
 * As a double, the value reads 0.0 until set.
 */
private double eneValue;
private String eneType;
/**
 * The percentage is stored as text next to the numeric value. Nothing here derives it from
 * eneValue or checks that the two agree.
 */
private String eneValuePercent;
private String unit;
public String getEneName() {
	return eneName;
}
public void setEneName(String eneName) {
	this.eneName = eneName;
}
public String getDevParamId() {
	return devParamId;
}
public void setDevParamId(String devParamId) {
	this.devParamId = devParamId;
}
public double getEneValue() {
	return eneValue;
}
public void setEneValue(double eneValue) {
	this.eneValue = eneValue;
}
public String getEneType() {
	return eneType;
}
public void setEneType(String eneType) {
	this.eneType = eneType;
}
public String getEneValuePercent() {
	return eneValuePercent;
}
public void setEneValuePercent(String eneValuePercent) {
	this.eneValuePercent = eneValuePercent;
}
public String getUnit() {
	return unit;
}
public void setUnit(String unit) {
	this.unit = unit;
}

	
}
