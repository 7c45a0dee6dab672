/*
 * Exposes refreshFailingUrl to page JavaScript and forwards it to the owning container.
 * ErrorActivity registers the bridge as HostApp and closes when the page calls it.
 */
package com.library.android.ui.error.browser;

import android.webkit.JavascriptInterface;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.container.basic.JsContainer;

/**
 * Error JS Bridge
 */
public class ErrorWebJsBridge extends UIJsBridge {

    public ErrorWebJsBridge(JsContainer container) {
        super(container);
    }

    @JavascriptInterface
    public void refreshFailingUrl() {
        getContainer().refreshFailingUrl();
    }
}
