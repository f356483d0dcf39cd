/*
 * Pairs an energy item's name with its consumption and cost, both kept as strings, so any
 * arithmetic on them needs parsing first.
 */
package com.cylelix.elecbee.bean;

public class EnergyConsumption {
	private String eccName;
	private String energyConsumption;
	private String cost;

	public String getEccName() {
		return eccName;
	}

	public void setEccName(String eccName) {
		this.eccName = eccName;
	}

	public String getEnergyConsumption() {
		return energyConsumption;
	}

	public void setEnergyConsumption(String energyConsumption) {
		this.energyConsumption = energyConsumption;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
	

}
