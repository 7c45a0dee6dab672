/*
 * Abstract JavaScript bridge bound to an XContainer; subclasses inherit extendXXXXX, an empty
 * method that the JavascriptInterface annotation exposes to page scripts.
 */
package com.library.android.extend.browser.bridge;

import android.webkit.JavascriptInterface;

import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.container.basic.XContainer;

/**
 * 任何业务逻辑都应该将JavascriptInterface
 * 添加到{@link ExtendBridge}
 *
 */

public abstract class ExtendBridge extends XBridge {
    public ExtendBridge(XContainer pContainer) {
        super(pContainer);
    }


    @JavascriptInterface
    public void extendXXXXX(String pTag) {
    }
}
