/*
 * Configures the shared OkHttp dispatcher and the rem WebView setting when the browser plug is
 * initialised, reading values from the widgets config properties. terminalPlug does nothing.
 */
package com.library.android.ui.browser.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.request.helper.RequestHelper;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import okhttp3.Dispatcher;

import org.apache.commons.lang.StringUtils;

/**
 * 针对浏览器模块支持，初始化配置
 */
public class BrowserPlugOutlet implements PlugOutlet {
    private boolean rem = false;
    @Override
    public void initPlug(Application application, String nameSpace) {
        //okhttp3最大并发
        Dispatcher dispatcher = RequestHelper.getRequestClient().dispatcher();
        // Raises the dispatcher's total concurrent request limit to 64.
        dispatcher.setMaxRequests(64);

        String ext = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "webview.settings.rem");
        // A blank value counts as true. Any other value is true only when it equals "true",
        // ignoring case.
        rem = Boolean.valueOf(StringUtils.isBlank(ext) ? "true" : ext);

        ext = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "okhttp.MaxRequestsPerHost");
        // A blank value gives 9 requests per host. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException out of initPlug, after rem is already set.
        dispatcher.setMaxRequestsPerHost(Integer.valueOf(StringUtils.isBlank(ext) ? "9" : ext));
    }

    @Override
    public void terminalPlug(Application application, String nameSpace) {
    }

    /**
     * Returns false until initPlug has run.
     */
    public boolean isRem() {
        return rem;
    }
}
