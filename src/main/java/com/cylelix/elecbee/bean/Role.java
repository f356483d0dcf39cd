/*
 * Role record with an int id and a name. The id has no setter, so only reflective deserialization
 * fills it, while the name can also be changed in code.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

/**
 * 角色 (queryRoleInfo.do / saveRoleInfo.do 的 info[] 一项，Gson)。
 */
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String roleName;

	public int getId() {
		return id;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
