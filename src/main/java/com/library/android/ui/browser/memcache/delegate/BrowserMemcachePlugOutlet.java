/*
 * Ties the memcache manager's lifetime to the plug lifecycle, calling init on plug start and
 * terminal on plug end and ignoring the application and namespace.
 */
package com.library.android.ui.browser.memcache.delegate;

import android.app.Application;

import com.library.android.ui.browser.memcache.WebViewMemcacheManager;
import com.library.android.widget.outlet.basic.PlugOutlet;

/**
 * 
 * BrowserMemcachePlugOutlet
 */
public class BrowserMemcachePlugOutlet implements PlugOutlet {

	@Override
	public void initPlug(Application application, String nameSpace) {
		WebViewMemcacheManager.getInstance().init();
	}

	@Override
	public void terminalPlug(Application application, String nameSpace) {
		// If no manager exists yet, getInstance creates one just so terminal can discard it.
		WebViewMemcacheManager.getInstance().terminal();
	}

}
