/*
 * A bean describes one download started from a web page. It holds the URL and HTTP method, what to
 * do when finished, parameters for the request and for the JavaScript callback, and the file name,
 * extension and unique key. The two type constants are the values meant for downType.
 */
package com.library.android.ui.browser.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 浏览器下载行为模型</p>
 * 
 */
public class WebDown {

	/** 只下载，完成后不执行动作 */
	public static final String WEBDOWN_TYPE_ONLY_DDOWNLOAD = "onlyDownload";
	/** 下载完成后打开 */
	public static final String WEBDOWN_TYPE_TOBEOPEN = "toBeOpen";

	/**
	 * Meant to hold WEBDOWN_TYPE_ONLY_DDOWNLOAD or WEBDOWN_TYPE_TOBEOPEN; nothing in this class
	 * checks the value.
	 */
	private String downType;

	private String downUrl;

	/** GET || POST */
	private String requestMethod;

	private String jsCallback;

	/**
	 * 下载参数
	 */
	private JSONObject downloadParams;

	/**
	 * 回调参数
	 */
	private JSONObject callbackParams;

	private String fileExt;

	private String fileName;
	
	private String uniqueKey;

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * Both JSON getters hand back the stored JSONObject itself, so changes made through the
	 * returned object alter this model.
	 */
	public JSONObject getDownloadParams() {
		return downloadParams;
	}

	public void setDownloadParams(JSONObject downloadParams) {
		this.downloadParams = downloadParams;
	}

	public JSONObject getCallbackParams() {
		return callbackParams;
	}

	public void setCallbackParams(JSONObject callbackParams) {
		this.callbackParams = callbackParams;
	}

	public String getDownType() {
		return downType;
	}

	public void setDownType(String downType) {
		this.downType = downType;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getJsCallback() {
		return jsCallback;
	}

	public void setJsCallback(String jsCallback) {
		this.jsCallback = jsCallback;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	

}
