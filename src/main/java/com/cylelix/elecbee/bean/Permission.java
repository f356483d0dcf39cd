/*
 * One row of a two-level permission list. The level separates group header rows from item rows,
 * and each row also carries a code, a display name and a grant flag stored as a string. All fields
 * are mutable.
 */
package com.cylelix.elecbee.bean;

/**
 * 权限设置列表的一行：level 1 为分组标题，level 2 为权限项；isPermission "1" 表示已授权。
 */
public class Permission {
	/**
	 * An int that is 0 until set, which is neither of the two levels the list uses.
	 */
	private int level;
	private String isPermission;
	private String permissionCode;
	private String permissionName;

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getIsPermission() {
		return isPermission;
	}
	public void setIsPermission(String isPermission) {
		this.isPermission = isPermission;
	}
	public String getPermissionCode() {
		return permissionCode;
	}
	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}
	public String getPermissionName() {
		return permissionName;
	}
	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}
}
