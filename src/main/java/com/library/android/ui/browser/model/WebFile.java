/*
 * A bean describes how a file is handed to JavaScript: a file type, a unique key, the callback
 * name with its parameters, and the file name and extension.
 */
package com.library.android.ui.browser.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 文件插入到JavaScript的方式</p>
 * 
 */
public class WebFile {

	/**
	 * 文件类型-any
	 */
	public final static String WEBFILE_TYPE_ANY = "any";
	/**
	 * 文件类型-download
	 */
	public final static String WEBFILE_TYPE_DOWNLOAD = "download";
	
	/**
	 * Starts as WEBFILE_TYPE_ANY; the setter accepts any string, including the download type or
	 * null, without checking.
	 */
	private String fileType = WEBFILE_TYPE_ANY;
	
	/**
	 * 唯一标识文件
	 */
	private String uniqueKey;
	/**
	 * JS 回调函数
	 */
	private String jsCallback;

	/**
	 * JS回调函数中需要的参数
	 */
	private JSONObject callbackParams;

	private String fileExt;

	private String fileName;

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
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

	public String getJsCallback() {
		return jsCallback;
	}

	public void setJsCallback(String jsCallback) {
		this.jsCallback = jsCallback;
	}

	/**
	 * Returns the stored object itself, so callers that add keys change this model's parameters.
	 */
	public JSONObject getCallbackParams() {
		return callbackParams;
	}

	public void setCallbackParams(JSONObject callbackParams) {
		this.callbackParams = callbackParams;
	}

}
