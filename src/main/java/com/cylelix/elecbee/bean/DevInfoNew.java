/*
 * Combines a device's meter, name, energy type, insert time and devXS with the id, name and unit
 * of one of its parameters, all held as strings. The getters and setters store and return values
 * exactly as given, and every field is null until set.
 */
package com.cylelix.elecbee.bean;

public class DevInfoNew {
	String meterId;
	String devName;
	String paramId;
	String paramNm;
	String paramUnit;
	

	
	public String getParamUnit() {
		return paramUnit;
	}
	public void setParamUnit(String paramUnit) {
		this.paramUnit = paramUnit;
	}
	public String getParamId() {
		return paramId;
	}
	public void setParamId(String paramId) {
		this.paramId = paramId;
	}
	public String getParamNm() {
		return paramNm;
	}
	public void setParamNm(String paramNm) {
		this.paramNm = paramNm;
	}
	/**
	 * These fields are declared after the parameter accessors but are ordinary instance state like
	 * the ones above, and the declaration order has no effect on behavior.
	 */
	String eneType;
	String insertDataTime;
	String devXS;
	
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getEneType() {
		return eneType;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public String getInsertDataTime() {
		return insertDataTime;
	}
	public void setInsertDataTime(String insertDataTime) {
		this.insertDataTime = insertDataTime;
	}
	public String getDevXS() {
		return devXS;
	}
	public void setDevXS(String devXS) {
		this.devXS = devXS;
	}
	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	
}
