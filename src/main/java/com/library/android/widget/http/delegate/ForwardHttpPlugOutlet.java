/*
 * Plug outlet whose setup hands the namespace to AsyncHttpHelper as the app ID header key, and
 * whose teardown does nothing, so the key stays set after termination.
 */
package com.library.android.widget.http.delegate;

import android.app.Application;

import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.outlet.basic.PlugOutlet;

public class ForwardHttpPlugOutlet implements PlugOutlet {

    /**
     * 初始化 异步请求助手的 app Id Key，nameSpace 为空时使用 "Widget"
     * @param application
     * @param nameSpace
     */
    @Override
    public void initPlug(Application application, String nameSpace) {
        AsyncHttpHelper.setAppIDHeaderKey(nameSpace == null ? "Widget" : nameSpace);
    }

    @Override
    public void terminalPlug(Application application, String nameSpace) { }
}
