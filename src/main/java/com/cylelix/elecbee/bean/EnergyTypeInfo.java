/*
 * Mutable counterpart of EnergyType with setters, holding a type code, picture name, display name
 * and unit. Each field stays null until its setter is called.
 */
package com.cylelix.elecbee.bean;

/**
 * 能耗页面用的能源类型：编码、图片名、名称、单位，由代码逐项填入。
 */
public class EnergyTypeInfo {
	private String enType;
	private String picName;
	private String typeName;
	private String unit;

	public String getEnType() {
		return enType;
	}
	public void setEnType(String enType) {
		this.enType = enType;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
