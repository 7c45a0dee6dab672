package com.library.android.widget.outlet.basic;

import android.app.Application;

/**
 * <p>
 * 插件的出口
 *
 * 基本的操作在于 以下两点：
 * <li>用于初始化当前第三插件的信息</li>
 * <li>用于终止当前第三插件的信息</li>
 *
 * </p>
 */
public interface PlugOutlet {

    /**
     * Called when the plugin is set up with the global application and namespace.
     */
    public void initPlug(Application application, String nameSpace);

    public void terminalPlug(Application application, String nameSpace);

}
