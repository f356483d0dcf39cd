/*
 * Holds a name and a string id, plus a separate int id. The two ids are independent fields, and
 * each field is filled through its own setter.
 */
package com.cylelix.elecbee.bean;

/**
 * 业态/形式 (登录信息 ytxsType[] 的一项)：名称、编号及序号。
 */
public class ECCYT {
	private String formatname;
	private String formatid;
	private int id;

	public String getFormatname() {
		return formatname;
	}
	public void setFormatname(String formatname) {
		this.formatname = formatname;
	}
	public String getFormatid() {
		return formatid;
	}
	public void setFormatid(String formatid) {
		this.formatid = formatid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
