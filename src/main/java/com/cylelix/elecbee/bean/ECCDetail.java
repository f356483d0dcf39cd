/*
 * Holds one energy-consumption unit's details as plain fields: a numeric id, cycle, name, energy
 * type, product name and unit, remark, person, and the three e_ fields. All fields are set through
 * setters; most can also be read back through getters. Fields that are never set stay null, and id
 * stays 0.
 */
package com.cylelix.elecbee.bean;

/**
 * 能耗单元详情 (编辑页读取)。e_area/e_type/e_typeid 对应 eccArea/formatFormName/formatFormId。
 */
public class ECCDetail {
	/**
	 * An int, unlike the string ids used by most other beans here.
	 */
	private int id;
	private String cycle;
	private String eccName;
	private String eneType;
	private String productUnit;
	private String remark;
	private String productName;
	private String person;
	private String e_area;
	private String e_type;
	/**
	 * The e_ names are kept as they stand, since the setters and getters are named after them.
	 */
	private String e_typeid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCycle() {
		return cycle;
	}
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
	public String getEccName() {
		return eccName;
	}
	public void setEccName(String eccName) {
		this.eccName = eccName;
	}
	public void setEneType(String eneType) {
		this.eneType = eneType;
	}
	public String getProductUnit() {
		return productUnit;
	}
	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getE_area() {
		return e_area;
	}
	public void setE_area(String e_area) {
		this.e_area = e_area;
	}
	public void setE_type(String e_type) {
		this.e_type = e_type;
	}
	public String getE_typeid() {
		return e_typeid;
	}
	public void setE_typeid(String e_typeid) {
		this.e_typeid = e_typeid;
	}
}
