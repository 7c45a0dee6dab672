/*
 * A process-wide, lazily created holder keeps a map from string keys to Memcache entries.
 * getMemcacheMap returns the live map rather than a copy. terminal drops the shared instance, so
 * the next getInstance builds a new manager with an empty map.
 */
package com.library.android.ui.browser.memcache;

import com.library.android.ui.browser.model.Memcache;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义网页测试缓存管理器
 * 
 */
public class WebViewMemcacheManager {

	private static WebViewMemcacheManager webViewMemcacheManager;

	private Map<String, Memcache> memcacheMap = new HashMap<>();

	public static final WebViewMemcacheManager getInstance() {
		if (webViewMemcacheManager == null) {
			webViewMemcacheManager = new WebViewMemcacheManager();
		}
		return webViewMemcacheManager;
	}

	public Map<String, Memcache> getMemcacheMap() {
		return memcacheMap;
	}

	/**
	 * init
	 * 
	 */
	public final void init() {
		
	}

	/**
	 * terminal
	 * 
	 */
	public final void terminal() {
		// Anyone still holding the old instance or its map keeps it; only later getInstance calls
		// see a fresh manager.
		webViewMemcacheManager = null;
	}

}
