/*
 * Holds one FAQ entry's id, wContent text, fContent text and type, all as plain strings. The
 * accessors keep the lowercase letter after get and set, as in getwContent.
 */
package com.cylelix.elecbee.bean;

/**
 * 常见问题实体类
 */

public class FAQ {
	private String id;
	private String wContent;//问题内容
	private String fContent;
	private String type;//问题类型
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getwContent() {
		return wContent;
	}
	public void setwContent(String wContent) {
		this.wContent = wContent;
	}
	public String getfContent() {
		return fContent;
	}
	public void setfContent(String fContent) {
		this.fContent = fContent;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
