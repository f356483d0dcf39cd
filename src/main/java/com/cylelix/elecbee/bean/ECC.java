/*
 * Holds one energy-consumption code entry: a numeric id, the statistics cycle, the product unit,
 * an energy type with its display name, a second type string e_type, a name and a remark. It is
 * Serializable without a declared serialVersionUID. The accessors do no validation.
 */
package com.cylelix.elecbee.bean;

import java.io.Serializable;

public class ECC implements Serializable {
	/**
	 * As an int, the id reads 0 until set, whereas every String field starts as null.
	 */
	private int id;// 能源编码
	private String cycle;// 统计周期日月
	private String productUnit;// 产品
	private String eneType;// 能源类型
	/**
	 * A separate type string from eneType. The two are stored independently and nothing keeps them
	 * in step.
	 */
	private String e_type;
	private String eneTypeName;// 能源类型名称
	private String eccName;// 能源名称
	private String remark;// 能源说明

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEccName() {
		return eccName;
	}

	public void setEccName(String eccName) {
		this.eccName = eccName;
	}

	// 能源描述
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEneType() {
		return eneType;
	}

	public void setEneType(String eneType) {
		this.eneType = eneType;
	}

	public String getEneTypeName() {
		return eneTypeName;
	}

	public void setEneTypeName(String eneTypeName) {
		this.eneTypeName = eneTypeName;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public String getE_type() {
		return e_type;
	}

	public void setE_type(String e_type) {
		this.e_type = e_type;
	}

}
