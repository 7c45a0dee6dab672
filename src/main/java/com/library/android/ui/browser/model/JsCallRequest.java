/*
 * Holds the name of a JavaScript callback and its parameters as a single string; QrScanRequest
 * extends it with scan options.
 */
package com.library.android.ui.browser.model;

/**
 * JavaScript回调需求模型</p>
 * 
 */
public class JsCallRequest {

	private String jsCallback;

	private String jsCallbackParams;

	public String getJsCallback() {
		return jsCallback;
	}

	public void setJsCallback(String jsCallback) {
		this.jsCallback = jsCallback;
	}

	public String getJsCallbackParams() {
		return jsCallbackParams;
	}

	public void setJsCallbackParams(String jsCallbackParams) {
		this.jsCallbackParams = jsCallbackParams;
	}

}
