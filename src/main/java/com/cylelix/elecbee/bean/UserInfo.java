/*
 * Read-only holder for the logged-in user's profile: user and enterprise ids and names, industry,
 * address with province, city and area names and codes, organization relation and role id. All
 * fields are strings with getters only, so it is filled reflectively, and any field missing from
 * the source stays null.
 */
package com.cylelix.elecbee.bean;

/**
 * 登录接口 info 对象 (Gson)：登录后逐项存入 SharedPreferences。
 */
public class UserInfo {
	private String userCode;
	private String entId;
	private String industryCode;
	private String areaCode;
	private String provinceCode;
	private String cityCode;
	private String city;
	private String area;
	private String address;
	private String userId;
	private String entName;
	private String province;
	private String userName;
	private String orgRelationId;
	private String roleId;
	private String industryName;

	public String getUserCode() {
		return userCode;
	}
	public String getEntId() {
		return entId;
	}
	public String getIndustryCode() {
		return industryCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getCity() {
		return city;
	}
	public String getArea() {
		return area;
	}
	public String getAddress() {
		return address;
	}
	public String getUserId() {
		return userId;
	}
	public String getEntName() {
		return entName;
	}
	public String getProvince() {
		return province;
	}
	public String getUserName() {
		return userName;
	}
	public String getOrgRelationId() {
		return orgRelationId;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getIndustryName() {
		return industryName;
	}
}
