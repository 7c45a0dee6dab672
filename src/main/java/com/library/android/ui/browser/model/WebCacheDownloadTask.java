/*
 * A mutable bean carries one web cache download request. It holds identifiers for the app, the
 * record and the user, the JavaScript and HTML callback names, strings describing table data and
 * files, and a total length. userId starts as "default" until set; the other strings start null
 * and the length starts at zero. No validation happens here, so any value passed to a setter is
 * stored as given.
 */
package com.library.android.ui.browser.model;

/**
 * 
 * WebCacheDownloadTask
 */
public class WebCacheDownloadTask {

	private String appId;
	private String primaryId;
	private String userId = "default";

	private String jsCallback;
	private String htmlCallback;
	private String dataInfo; // 表数据信息
	private String fileInfo; // 文件信息

	/**
	 * An int field, so a length is limited to the int range.
	 */
	private int totalLength;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(String dataInfo) {
		this.dataInfo = dataInfo;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public String getJsCallback() {
		return jsCallback;
	}

	public void setJsCallback(String jsCallback) {
		this.jsCallback = jsCallback;
	}

	public void setHtmlCallback(String htmlCallback) {
		this.htmlCallback = htmlCallback;
	}

	public String getHtmlCallback() {
		return htmlCallback;
	}
}
