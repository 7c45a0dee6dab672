/*
 * Both PlugOutlet callbacks are empty, so registering this plug under any namespace neither
 * allocates nor releases anything.
 */
package com.library.android.widget.utils.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;

/**
 * 工具类插件：工具类使用时才从OutletCenter取Application，启动和终止都无需处理
 */
public class UtilsPlugOutlet implements PlugOutlet {

    @Override
    public void initPlug(Application application, String nameSpace) {
    }

    @Override
    public void terminalPlug(Application application, String nameSpace) {
    }
}
