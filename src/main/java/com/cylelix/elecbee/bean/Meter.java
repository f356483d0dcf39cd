/*
 * Describes one meter: an int id, a parameter id, a device number, an energy type, a name, and a
 * rate value kept as a string. It is Serializable with a fixed serialVersionUID. Other beans here
 * carry meter ids as strings, so an id has to be converted when moving between them.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class Meter implements Serializable {

	private static final long serialVersionUID = 8569931215365907187L;

	/**
	 * As an int, the meter id reads 0 until set.
	 */
	private int meterId;

	private String paramId;
	private String devNum;

	private String eneType;

	private String meterName;

	private String rateValue;// 综合倍率

	public int getMeterId() {
		return meterId;
	}

	public void setMeterId(int meterId) {
		this.meterId = meterId;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getDevNum() {
		return devNum;
	}

	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}

	public String getEneType() {
		return eneType;
	}

	public void setEneType(String eneType) {
		this.eneType = eneType;
	}

	public String getMeterName() {
		return meterName;
	}

	public void setMeterName(String meterName) {
		this.meterName = meterName;
	}

	public String getRateValue() {
		return rateValue;
	}

	public void setRateValue(String rateValue) {
		this.rateValue = rateValue;
	}

}
