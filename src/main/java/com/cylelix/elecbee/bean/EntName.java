/*
 * Read-only company search result holding a name, a string id, and first- and second-level
 * industry names. It has no setters, so it is filled by reflective deserialization.
 */
package com.cylelix.elecbee.bean;

/**
 * 按名称查询企业 (queryEntByName.do) 的 info[] 一项 (Gson)。entId 为字符串。
 */
public class EntName {
	private String entName;
	private String entId;
	private String firstIndustryName;
	private String secondIndustryName;

	public String getEntName() {
		return entName;
	}
	public String getEntId() {
		return entId;
	}
	public String getFirstIndustryName() {
		return firstIndustryName;
	}
	public String getSecondIndustryName() {
		return secondIndustryName;
	}
}
