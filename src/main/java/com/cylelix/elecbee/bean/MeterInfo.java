/*
 * Read-only meter record with an id, a name, a value kept as a string, and an energy type. It is
 * Serializable for passing in extras and has no setters, so it is filled reflectively.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

/**
 * 表计 (queryMeterPercent.do / queryMeterInfo.do 的 list[] 一项，Gson)。value 为抄表率。
 */
public class MeterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String meterId;
	private String name;
	private String value;
	private String eneType;

	public String getMeterId() {
		return meterId;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getEneType() {
		return eneType;
	}
}
