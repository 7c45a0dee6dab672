/*
 * Each public method checks isOpened, then forwards to LogUtils, passing the message through
 * String.valueOf so a null message prints as "null". v, d and debug also obey the debug switch,
 * while i, w and e obey only the global one. Overloads without a tag use the fixed TAG.
 */
package com.library.android.widget.utils.log;

import com.library.android.widget.config.basic.WidgetLogInterface;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.zennotec.happ.sdk.log.LogUtils;

/**
 * Widget库的日志出口，经LogUtils写出（级别、appender、各Tag级别由assets/log4a.properties配置）。
 * loger.closed关闭全部日志，loger.debug.closed关闭调试日志；属性文件初始化之前日志照常输出。
 */
public class WidgetLogger {

    private static final String TAG = "WidgetLogger";

    public static void v(String msg) {
        if (isOpened(true)) {
            LogUtils.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOpened(true)) {
            LogUtils.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpened(false)) {
            LogUtils.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isOpened(false)) {
            LogUtils.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isOpened(false)) {
            LogUtils.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (isOpened(false)) {
            // Passes the throwable's toString as the message together with the throwable itself,
            // so its stack trace is written as well.
            LogUtils.e(tag, String.valueOf(tr), tr);
        }
    }

    /**
     * Probes the widget properties file first; if that read throws, logging stays on and the
     * WidgetLogInterface flags are not loaded too early.
     */
    private static boolean isOpened(boolean debug) {
        try {
            // WidgetLogInterface reads widgets-config when its class is first used, so it is
            // touched only once that file is inited; before that this call throws.
            WidgetPropertiesUtils.getProperty(WidgetPropertiesUtils.Properties.DEFAULT_WIDGET_PROP_FILE_NAME, null);
        } catch (RuntimeException e) {
            return true;
        }
        // The global switch overrides everything; the debug switch only silences calls made with
        // debug true.
        return !WidgetLogInterface.LOGER_CLOSED && !(debug && WidgetLogInterface.LOGER_DEBUG_CLOSED);
    }
}
