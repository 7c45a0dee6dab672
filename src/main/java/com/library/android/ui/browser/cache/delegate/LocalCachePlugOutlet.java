package com.library.android.ui.browser.cache.delegate;

import android.app.Application;
import android.content.Intent;

import com.library.android.ui.browser.cache.service.ScanLocalCacheService;
import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 类名称: LocalCachePlugOutlet
 * </p>
 * <p>
 * 包名称: com.library.android.ui.browser.cache.delegate.LocalCachePlugOutlet
 * </p>
 */
public class LocalCachePlugOutlet implements PlugOutlet {

    /**
     * Reads the local cache switch once at plug start and, when it is on, has the packaged
     * offline resources indexed; terminalPlug has nothing to release.
     */
    @Override
    public void initPlug(Application application, String nameSpace) {
        String localCachePropStr = WidgetPropertiesUtils.getProperty(
                "widgets/widgets-config.properties",
                "local.cache");
        // A missing or blank "local.cache" value counts as "false"; any text other than "true"
        // (case ignored) also yields false.
        boolean localCacheEnable = Boolean.valueOf(StringUtils
                .isBlank(localCachePropStr) ? "false" : localCachePropStr);
        if (localCacheEnable) {
            application.startService(new Intent(application, ScanLocalCacheService.class));
        }

    }

    @Override
    public void terminalPlug(Application application, String nameSpace) {
    }


}
