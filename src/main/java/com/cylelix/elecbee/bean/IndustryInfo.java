/*
 * Holds one industry's code and name together with the code of its parent industry. Nothing here
 * checks that the parent code matches any existing entry.
 */
package com.cylelix.elecbee.bean;

public class IndustryInfo {
	String industryCode;
	String industryName;
	String parentIndustryCode;
	public String getIndustryName() {
		return industryName;
	}
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
	public String getParentIndustryCode() {
		return parentIndustryCode;
	}
	public void setParentIndustryCode(String parentIndustryCode) {
		this.parentIndustryCode = parentIndustryCode;
	}
	public String getIndustryCode() {
		return industryCode;
	}
	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}
	

}
