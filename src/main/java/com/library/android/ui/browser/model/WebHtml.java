/*
 * A bean for a page to open holds its URL, optional data for the back and settings buttons, and a
 * navigation title.
 */
package com.library.android.ui.browser.model;

/**
 * html模型</p>
 * 
 */
public class WebHtml {

	/**
	 * Starts as an empty string rather than null, so getUrl returns a non-null value until setUrl
	 * is given null.
	 */
	private String url = "";

	/**
	 * 回退返回浏览器参数
	 */
	private Object backPress;

	/**
	 * 设置项按钮参数
	 */
	private Object settingPress;
	
	/**
	 * 导航栏标题
	 */
	private WebText titleWebText;
	
	/**
	 * Presence is judged only by non-null, so any object, even an empty one, counts as having back
	 * or settings data.
	 */
	public boolean hasBackPress(){
		return backPress != null;
	}
	
	public boolean hasSettingPress(){
		return settingPress != null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getBackPress() {
		return backPress;
	}

	public void setBackPress(Object backPress) {
		this.backPress = backPress;
	}

	public Object getSettingPress() {
		return settingPress;
	}

	public void setSettingPress(Object settingPress) {
		this.settingPress = settingPress;
	}

	public WebText getTitleWebText() {
		return titleWebText;
	}

	public void setTitleWebText(WebText titleWebText) {
		this.titleWebText = titleWebText;
	}
	
	
}
