/*
 * Carries one history entry with its energy type, time, output, energy and field, each kept as an
 * unparsed string. It is Serializable, and any numeric or date handling is left to the code that
 * reads it.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class ECCHistoryData implements Serializable{
	private String eneType;
	private String time;
	private String output;
	private String energy;
	private String field;
	
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getEnergy() {
		return energy;
	}
	public void setEnergy(String energy) {
		this.energy = energy;
	}
	public String getEneType() {
		return eneType;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}
	

}
