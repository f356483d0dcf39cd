/*
 * Holds a parameter's id, energy type, name and unit as strings, with the same fields as
 * DevParamInfo. Unlike DevParamInfo it is not Serializable. Its accessors store and return values
 * unchanged.
 */
package com.cylelix.elecbee.bean;

public class KPI {
	private String paramId;
	private String eneType;
	private String paramName;
	private String paramUnit;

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

}
