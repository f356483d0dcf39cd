/*
 * Holds one historical reading of a device parameter as plain strings. It pairs the raw data with
 * the device, meter and parameter it belongs to, and with two timestamps. It implements
 * Serializable with no declared serialVersionUID, so the serialized id is computed from the class
 * shape and changes whenever fields are added or removed. The accessors do no checking or
 * conversion, and every field is null until set.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class DevHistoryInfo implements Serializable{
	/**
	 * The fields have package access, so classes in this package can read or write them without
	 * going through the accessors.
	 */
	String id;
	String devId;
	String devNm;
	String origData;
	String eneType;
	String devParamId;
	String devParamName;
	String devParamUnit;
	String dataDate;
	String receiveTime;
	String devXS;
	String meterId;
	
	
	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public String getDevXS() {
		return devXS;
	}
	public void setDevXS(String devXS) {
		this.devXS = devXS;
	}
	public String getEneType() {
		return eneType;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public String getDevParamUnit() {
		return devParamUnit;
	}
	public void setDevParamUnit(String devParamUnit) {
		this.devParamUnit = devParamUnit;
	}
	
	public String getDevParamName() {
		return devParamName;
	}
	public void setDevParamName(String devParamName) {
		this.devParamName = devParamName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
	public String getDevNm() {
		return devNm;
	}
	public void setDevNm(String devNm) {
		this.devNm = devNm;
	}
	public String getOrigData() {
		return origData;
	}
	public void setOrigData(String origData) {
		this.origData = origData;
	}
	public String getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
	public String getDevParamId() {
		return devParamId;
	}
	public void setDevParamId(String devParamId) {
		this.devParamId = devParamId;
	}
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
}
