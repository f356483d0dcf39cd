/*
 * Holds one device's identifiers, name, energy type, insert time and devXs as plain strings, with
 * accessors that neither check nor convert. Unlike DevHistoryInfo it is not Serializable, so
 * writing it through Java serialization throws NotSerializableException.
 */
package com.cylelix.elecbee.bean;

public class DevInfo {
	String id;
	String meterId;
	String devName;
	String eneType;
	String insertDataTime;
	String devXs;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDevXs() {
		return devXs;
	}
	public void setDevXs(String devXs) {
		this.devXs = devXs;
	}
	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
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
	

}
