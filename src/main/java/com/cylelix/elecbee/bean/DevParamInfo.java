/*
 * Describes one device parameter by its id, name, unit and energy type, all as strings. It is
 * Serializable, and its accessors store values unchanged.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class DevParamInfo implements Serializable{

	/**
	 * A fixed id keeps previously serialized instances readable after the class changes, as long
	 * as this value stays the same.
	 */
	private static final long serialVersionUID = 7069424483876904463L;
	String paramId;
	public String getParamId() {
		return paramId;
	}
	public void setParamId(String paramId) {
		this.paramId = paramId;
	}
	public String getEneType() {
		return eneType;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	String eneType;
	String paramName;
	String paramUnit;
	
	public String getParamUnit() {
		return paramUnit;
	}
	public void setParamUnit(String paramUnit) {
		this.paramUnit = paramUnit;
	}
}
