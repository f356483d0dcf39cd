/*
 * Holds the name and value of one energy reading as strings. UseEnergyAdapter renders them as
 * name, colon, space, value.
 */
package com.cylelix.elecbee.bean;

public class EnergyData {

	private String energy_name;
	private String en_value;
	
	public String getEnergy_name() {
		return energy_name;
	}
	public void setEnergy_name(String energy_name) {
		this.energy_name = energy_name;
	}
	public String getEn_value() {
		return en_value;
	}
	public void setEn_value(String en_value) {
		this.en_value = en_value;
	}
}
