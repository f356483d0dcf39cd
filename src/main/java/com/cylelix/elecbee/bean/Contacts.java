/*
 * Carries one contact (id, display name, role name, user code) between screens as a Serializable
 * extra and from server JSON through Gson, which fills the fields by name.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

/**
 * 联系人 (queryLinkmanInfo.do 的 info[] 一项，Gson)。userCode 即手机号。
 */
public class Contacts implements Serializable {
	/**
	 * A fixed serial version lets a contact put into an Intent be read back against this same
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	private String roleName;
	private String userCode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
