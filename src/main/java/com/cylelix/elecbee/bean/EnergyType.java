/*
 * Read-only energy type record with code, name, unit and image name. It has no setters, so its
 * fields can only be filled reflectively, as Gson does.
 */
package com.cylelix.elecbee.bean;

/**
 * 登录信息 login_info 中 eneType[] 的一项 (Gson)：能源类型编码、名称、单位和 assets 中的图片名。
 */
public class EnergyType {
	private String eneType;
	private String eneTypeName;
	private String unitName;
	private String imageName;

	public String getEneType() {
		return eneType;
	}
	public String getEneTypeName() {
		return eneTypeName;
	}
	public String getUnitName() {
		return unitName;
	}
	public String getImageName() {
		return imageName;
	}
}
