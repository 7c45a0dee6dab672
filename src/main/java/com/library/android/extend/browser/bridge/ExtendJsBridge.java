/*
 * Concrete bridge that passes success, cancel and error results to the engine of the container it
 * was built with.
 */
package com.library.android.extend.browser.bridge;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.bridge.basic.XFeedbackInterface;
import com.library.android.widget.container.basic.XContainer;

public class ExtendJsBridge extends ExtendBridge implements XFeedbackInterface {

    public ExtendJsBridge(XContainer pContainer) {
        super(pContainer);
    }

    /**
     * Each callback passes the JSON object on unchanged, and getXEngine() is called again for
     * every result rather than kept.
     */
    @Override
    public void success(JSONObject jsonObject) {
        mContainer.getXEngine().success(jsonObject);
    }

    @Override
    public void cancel(JSONObject jsonObject) {
        mContainer.getXEngine().cancel(jsonObject);
    }

    @Override
    public void error(JSONObject jsonObject) {
        mContainer.getXEngine().error(jsonObject);
    }
}
