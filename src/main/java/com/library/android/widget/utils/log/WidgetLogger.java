package com.library.android.widget.utils.log;

import android.util.Log;

import com.library.android.widget.config.basic.WidgetLogInterface;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

/**
 * Widget库的日志出口，写到android.util.Log。
 * loger.closed关闭全部日志，loger.debug.closed关闭调试日志；属性文件初始化之前日志照常输出。
 */
public class WidgetLogger {

    private static final String TAG = "WidgetLogger";

    public static void v(String msg) {
        if (isOpened(true)) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOpened(true)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpened(false)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isOpened(false)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isOpened(false)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (isOpened(false)) {
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    private static boolean isOpened(boolean debug) {
        try {
            // WidgetLogInterface reads widgets-config when its class is first used, so it is
            // touched only once that file is inited; before that this call throws.
            WidgetPropertiesUtils.getProperty(WidgetPropertiesUtils.Properties.DEFAULT_WIDGET_PROP_FILE_NAME, null);
        } catch (RuntimeException e) {
            return true;
        }
        return !WidgetLogInterface.LOGER_CLOSED && !(debug && WidgetLogInterface.LOGER_DEBUG_CLOSED);
    }
}
