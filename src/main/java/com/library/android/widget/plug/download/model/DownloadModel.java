/*
 * Describes a single file download request: the URL with its request method and JSON parameters,
 * the target path, an identity and a description. downloadType picks between downloading only and
 * preparing the file to be opened afterwards, and defaults to the latter. The request also carries
 * the subscriber to notify and an optional response handler. Apart from the two type constants and
 * those defaults, it only stores values through getters and setters.
 */
package com.library.android.widget.plug.download.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.model.BasicModel;
import com.library.android.widget.plug.download.DownloadFileHttpResponseHandler;

public class DownloadModel extends BasicModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Value for downloadType meaning the file is downloaded and not shown.
	 */
	public static final String WEBDOWN_TYPE_ONLY_DDOWNLOAD = "onlyDownload";//只下载，不展示
	/**
	 * Value for downloadType meaning the file is to be opened once downloaded.
	 */
	public static final String WEBDOWN_TYPE_TOBEOPEN = "toBeOpen";//下载完后，准备打开
	
	/**
	 * Protected fields, so subclasses can read and set them directly.
	 */
	protected String requestMethod;
	protected JSONObject requestParams;
	protected String description;
	protected String downloadURL;
	protected String targetPath;
	protected String identity;
	/**
	 * Requests default to being opened after download unless set otherwise.
	 */
	protected String downloadType=WEBDOWN_TYPE_TOBEOPEN;
	
	/**
	 * The setter accepts any value, including null, so the default instance can be replaced.
	 */
	private DownloadSubscriber downloadSubscriber = new DownloadSubscriber(); // 不会产生空指针异常。
	/**
	 * Null until setResponseHandler is called.
	 */
	private DownloadFileHttpResponseHandler<?> responseHandler;
	
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public JSONObject getRequestParams() {
		return requestParams;
	}
	public void setRequestParams(JSONObject requestParams) {
		this.requestParams = requestParams;
	}
	/**
	 * @return the downloadSubscriber
	 */
	public DownloadSubscriber getDownloadSubscriber() {
		return downloadSubscriber;
	}
	/**
	 * @param downloadSubscriber the downloadSubscriber to set
	 */
	public void setDownloadSubscriber(DownloadSubscriber downloadSubscriber) {
		this.downloadSubscriber = downloadSubscriber;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	/**
	 * @return the targetPath
	 */
	public String getTargetPath() {
		return targetPath;
	}
	/**
	 * @param targetPath the targetPath to set
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
	public DownloadFileHttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}
	public void setResponseHandler(DownloadFileHttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}
	/**
	 * @return the downloadType
	 */
	public String getDownloadType() {
		return downloadType;
	}
	/**
	 * @param downloadType the downloadType to set
	 */
	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}
	
	
}
