/*
 * Reads two logging switches once from widgets/widgets-config.properties, when the interface is
 * initialized, and exposes them as booleans along with two tag-formatting suffixes.
 */
package com.library.android.widget.config.basic;

import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.apache.commons.lang.StringUtils;

public interface WidgetLogInterface {

    /**
     * log日志关闭配置
     */
    public static final String LOGER_CLOSED_STR = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties",
            "loger.closed"); // 关闭和打开控制
    /**
     * A blank or missing value becomes false. Otherwise Boolean.valueOf is true only for "true" in
     * any letter case, so "yes" or "1" leave logging on.
     */
    public static final boolean LOGER_CLOSED = Boolean.valueOf(StringUtils.isBlank(LOGER_CLOSED_STR) ? "false" : LOGER_CLOSED_STR); // 显示关闭
    
    public static final String LOGER_DEBUG_CLOSED_STR = WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties",
            "loger.debug.closed"); // 关闭和打开控制
    /**
     * Same rule as above: only a case-insensitive "true" turns debug logging off.
     */
    public static final boolean LOGER_DEBUG_CLOSED = Boolean.valueOf(StringUtils.isBlank(LOGER_DEBUG_CLOSED_STR) ? "false" : LOGER_DEBUG_CLOSED_STR); // 显示关闭
    
    public static final String LOG_TAG_SUBSTRING_FILLING_SUFFIX = "...";
    public static final String LOG_TAG_EXTENDS_SUFFIX = ":";
}
