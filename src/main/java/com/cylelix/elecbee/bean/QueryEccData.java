/*
 * Holds one input row's device type, energy value and field string; devType is written through its
 * setter, while energy and field can also be read back.
 */
package com.cylelix.elecbee.bean;

/**
 * 能耗单元数据录入的一行：能源类型、能耗值及逗号分隔的字段。
 */
public class QueryEccData {
	private String devType;
	private String energy;
	private String field;

	public void setDevType(String devType) {
		this.devType = devType;
	}
	public String getEnergy() {
		return energy;
	}
	public void setEnergy(String energy) {
		this.energy = energy;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
}
