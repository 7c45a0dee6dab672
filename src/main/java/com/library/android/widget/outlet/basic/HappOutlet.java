package com.library.android.widget.outlet.basic;

import android.app.Application;

/**
 * Top-level outlet held by OutletCenter; it gives access to each library outlet and to the
 * application and namespace it was set up with.
 */
public interface HappOutlet {

    /**
     * 通过Class 获得具体的 第三库的 出口
     * @param libOutletClass
     * @return
     */
    public LibOutlet getLibOutletByClass(Class<?> libOutletClass);

    /**
     * 获得全局 Application
     * @return
     */
    public Application getApplication();

    /**
     * 获得 NameSpace
     * @return
     */
    public String getNameSpace();

    /**
     * 初始化
     * @param application
     * @param nameSpace
     */
    public void initHapp(Application application, String nameSpace);

    /**
     * 终止
     * @param application
     * @param nameSpace
     */
    public void terminalHapp(Application application, String nameSpace);
}
