/*
 * Holds an enterprise's name and industry alongside comparison figures: the enterprise's average
 * bill, its figure against the same industry, and the industry's average and minimum average
 * bills. It is Serializable without a declared serialVersionUID.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class QueryThanElectricity implements Serializable{
	private String entName;
	private String industryName;
	/**
	 * The figures are boxed Float, so each can be null when unset. Unboxing a null one into a
	 * float throws NullPointerException.
	 */
	private Float enterpriseAvgBill;
	private Float thanTheSameIndustry;
	private Float industryAvgBill;
	private Float industryMinAvgBill;
	
	public String getEntName() {
		return entName;
	}
	public void setEntName(String entName) {
		this.entName = entName;
	}
	public String getIndustryName() {
		return industryName;
	}
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
	public Float getEnterpriseAvgBill() {
		return enterpriseAvgBill;
	}
	public void setEnterpriseAvgBill(Float enterpriseAvgBill) {
		this.enterpriseAvgBill = enterpriseAvgBill;
	}
	public Float getThanTheSameIndustry() {
		return thanTheSameIndustry;
	}
	public void setThanTheSameIndustry(Float thanTheSameIndustry) {
		this.thanTheSameIndustry = thanTheSameIndustry;
	}
	public Float getIndustryAvgBill() {
		return industryAvgBill;
	}
	public void setIndustryAvgBill(Float industryAvgBill) {
		this.industryAvgBill = industryAvgBill;
	}
	public Float getIndustryMinAvgBill() {
		return industryMinAvgBill;
	}
	public void setIndustryMinAvgBill(Float industryMinAvgBill) {
		this.industryMinAvgBill = industryMinAvgBill;
	}
	
}
