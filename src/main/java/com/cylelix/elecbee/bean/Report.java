/*
 * Describes a downloadable report file by its id, name, download date, size and url, with all
 * getters placed before the setters.
 */
package com.cylelix.elecbee.bean;

public class Report {

	/**
	 * The id and fileSize are primitives that read 0 until set, while the String fields start as
	 * null.
	 */
	private int id;
	private String fileName;// 文件名称
	private String downLoadDate;// 下载时间
	private double fileSize;// 文件大小
	private String url;// 文件url地址

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDownLoadDate() {
		return downLoadDate;
	}

	public double getFileSize() {
		return fileSize;
	}

	public String getUrl() {
		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDownLoadDate(String downLoadDate) {
		this.downLoadDate = downLoadDate;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
