/*
 * Gathers widget storage limits, directory names and flags in one class. Through its three
 * interfaces, it also exposes the HTTP, logging and debug constants on the same type.
 */
package com.library.android.widget.config;

import com.library.android.widget.config.basic.WidgetHttpInterface;
import com.library.android.widget.config.basic.WidgetLogInterface;
import com.library.android.widget.config.basic.WidgetSettingInterface;

public class WidgetConfigProperties implements WidgetSettingInterface, WidgetHttpInterface, WidgetLogInterface{

    public static final String RESOURCE_RESOUCE_DIR = "fitfix/resouce/";

    /**
     * 资源存储配置：最大容量200M
     */
    public static final long RESOURCE_MAX_BYTES = 1024 * 1024 * 200;

    /**
            * 上传图片最大容量100M
            */
    public static final long PICS_MAX_BYTES = 1024 * 1024 * 100;

    /**
     * 页面webview是否开启jdb调试
     */
    public static boolean WEBVIEW_DEBUG_ENABLED = false;
    // 校准前后允许相差时间范围
    public static final int CALIBRATE_TIME_INTERVAL = 15 * 60;

    /**
     * These directory names are mutable statics, so a change made by any caller applies to the
     * whole process.
     */
    public static String FILE_DIR = "files/";
    public static String MEDIAS_DIR = "medias/";
    public static String THUMB_DIR = "thumbs/";
    public static String TEMP_DIR = "temps/";
    public static String PICS_DIR = "pics/"; // 裁图剪裁
}
