/*
 * Read-only record of one device parameter reading: device, parameter and meter ids, energy type,
 * device name and devXS, and the insert time kept as a string. It has only getters, so it is
 * filled reflectively.
 */
package com.cylelix.elecbee.bean;

/**
 * 抄表足迹 (queryHisMeterRead.do 的 info[] 一项，Gson)：每个设备参数一项。
 */
public class FootMarkInfo {
	private String devId;
	private String paramNm;
	private String paramId;
	private String eneType;
	private String devName;
	private String devXS;
	private String insertDataTime;
	private String meterId;

	public String getDevId() {
		return devId;
	}
	public String getParamNm() {
		return paramNm;
	}
	public String getParamId() {
		return paramId;
	}
	public String getEneType() {
		return eneType;
	}
	public String getDevName() {
		return devName;
	}
	public String getDevXS() {
		return devXS;
	}
	public String getInsertDataTime() {
		return insertDataTime;
	}
	public String getMeterId() {
		return meterId;
	}
}
