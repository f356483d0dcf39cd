/*
 * Holds one row of a meter's device tree: the device's identity fields, a parent id and name
 * linking it to its parent row, a nesting level, and a flag for whether its children are shown. It
 * is Serializable so rows can travel in Intent extras. Every field has a setter, so level and
 * showChild can be rewritten on an existing row.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

/**
 * 表计下的设备树中的一行：设备信息、层级及是否展开子设备。
 */
public class MeterDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String devName;
	private String devXs;
	private String eneType;
	private int id;
	private String meterId;
	private String parentId;
	private String parentName;
	private String remark;
	private String devNum;
	/**
	 * Depth in the tree; as an int it is 0 until setLevel is called.
	 */
	private int level;
	/**
	 * Defaults to false until setShowChild changes it.
	 */
	private boolean showChild;

	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getDevXs() {
		return devXs;
	}
	public void setDevXs(String devXs) {
		this.devXs = devXs;
	}
	public String getEneType() {
		return eneType;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDevNum() {
		return devNum;
	}
	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean isShowChild() {
		return showChild;
	}
	public void setShowChild(boolean showChild) {
		this.showChild = showChild;
	}
}
