package com.library.android.happlibrary;

/**
 * 自定义Activity框架返回键和设置按钮
 *
 */

public interface WidgetActivityListener {
    /**
     * 自定义返回键
     */
    void customBackClick();

    /**
     * 自定义设置按钮
     */
    void customSettingsClick();
}
