package com.library.android.ui.container.basic;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.basic.JsCallBack;
import com.library.android.ui.browser.chrome.XWebChromeClient;
import com.library.android.ui.browser.webview.XWebViewClient;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.engine.XWebView;

import java.util.Map;

/**
 * Contract between a web page host and the native side; the bridges reach the hosting screen
 * through it.
 */
public interface JsContainer extends XContainer{

	/**
	 * 图片选择
	 */
	public Map<String, Object> getFileChooseMap();
	
	/**
	 * 获取JS回调
	 * @return
	 */
	public JsCallBack getJsCallBack();

	/**
	 * 容器分组名称
	 */
	String getProjectName();

	/**
	 * 设置容器分组名称
	 */
	void setProjectName(String projectName);

	/**
	 * 自定义设置
	 */
	void setCustomSetting(boolean show);

	/**
	 * 获取原生核心容器引擎
	 */
	XWebView getXEngine();

	/**
	 * 监听HOME后台返回
	 */
	void viewDidAppear();

	/**
	 * html调用
	 * 
	 * @param visibility
	 */
	void homeSetIcon(int visibility);

	/**
	 * html调用
	 * 
	 * @param visibility
	 */
	void homeSetLogo(int visibility);

	/**
	 * html调用
	 * 
	 * @param text
	 * @param color
	 *            #FFFFFF
	 */
	void homeSetText(String text, String color, int textSize);

	/**
	 * html调用
	 * 
	 * @param text
	 * @param color
	 *            #FFFFFF
	 */
	void settingSetText(String text, String color, int textSize);

	/**
	 * html调用
	 * 
	 * @param text
	 * @param color
	 *            #FFFFFF
	 */
	void titleSetText(String text, String color, int textSize);

	/**
	 * html调用
	 *
	 * @param bg
	 */
	void settingSetBG(String bg);

	/**
	 * html调用
	 * 
	 * @param show
	 */
	void titleSetShow(int show);

	/**
	 * 历史页面返回
	 */
	void historyBack(int go);

	/**
	 * 历史页面返回
	 */
	void historyBack(String errorUrl);

	/**
	 * 原生SDK调用JS方法时检查注册的监听器是否存在
	 */
	public void nativeDoEventListener(String eventName);

	/**
	 * 注册原生事件监听
	 * 
	 * @param params
	 */
	void registNativeDoEventReceiver(JSONObject params);

	/**
	 * 获取WebChromeClient
	 * 
	 * @return
	 */
	public XWebChromeClient getxWebChromeClient();

	/**
	 * 获取WebViewClient
	 * 
	 * @return
	 */
	public XWebViewClient getxWebViewClient();

	/**
	 * 重连url
	 */
	public void setFailingUrl(String url);

	/**
	 * 重连容器
	 */
	public void refreshFailingUrl();
}
