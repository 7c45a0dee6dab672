/*
 * Reads the debug switch and the webview optimizer switch once from the shared properties file
 * when the interface is initialized, and turns each into a boolean.
 */
package com.library.android.widget.config.basic;

import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.apache.commons.lang.StringUtils;

public interface WidgetSettingInterface {
    
    /**
     * 点亮Debug调试配置
     */
    public static final String DEBUG_OPENED_STR = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties",
            "widget.debug.opened"); // 开发调试开关
    /**
     * Blank or missing means false; only a case-insensitive "true" turns debug on.
     */
    public static final boolean DEBUG_OPENED = Boolean.valueOf(StringUtils.isBlank(DEBUG_OPENED_STR) ? "false" : DEBUG_OPENED_STR); // 开发调试关闭
    
    /**
     * webview性能优化关闭开关，默认打开优化，如需关闭，请在properties添加对应配置，并设值，否则不起作用
     */
    public static final String XWEBVIEWACTIVITY_OPTIMIZER_CLOSED_STR = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties",
            "widget.xwebviewactivity.optimizer.closed"); // 关闭和打开控制
    /**
     * Defaults to false, so the optimizer stays on unless the property is set to "true".
     */
    public static final boolean XWEBVIEWACTIVITY_OPTIMIZER_CLOSED = Boolean.valueOf(StringUtils.isBlank(XWEBVIEWACTIVITY_OPTIMIZER_CLOSED_STR)?"false":XWEBVIEWACTIVITY_OPTIMIZER_CLOSED_STR); // 性能优化打开
    
}
