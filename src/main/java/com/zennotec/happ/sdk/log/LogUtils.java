/*
 * Static entry point for all logging. Each call asks the shared ILog whether its tag and level are
 * loggable before passing the message on, so filtering is decided here once per call. The Class
 * overloads use the class's simple name as the tag and drop the call when the class is null. init
 * swaps the shared log for the one LogFactory builds from the application context. TRACE calls add
 * a default log type to their extra fields before delegating.
 */
package com.zennotec.happ.sdk.log;

import android.content.Context;

import com.zennotec.happ.sdk.log.android.AndroidLog;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {

    /**
     * Until init runs, LogFactory's default log (AndroidLog), so calls made before init are not
     * lost.
     */
    private static ILog LOG = new AndroidLog(true);

    /**
     * Calls made before init go to the AndroidLog set in the field initialiser. The failure
     * message goes through LogLog, which writes to android.util.Log directly and does not use LOG.
     */
    public static void init(Context appContext) {
        LOG = LogFactory.getLog(appContext);
        if (LOG == null) {
            LogLog.e("日志组件未正确初使化，请检查assets/log4a.properties配置");
        }
    }

    // VERBOSE ---------------------------------
    public static void v(String tag, String message) {
        // The check runs before delegating, so a filtered tag or level never reaches the ILog's
        // write method.
        if (LOG.isLoggable(tag, LogLevel.VERBOSE)) {
            LOG.v(tag, message);
        }
    }

    public static void v(Class<?> clz, String message) {
        // A null class drops the message silently instead of throwing; every Class overload in
        // this class follows the same rule.
        if (clz == null) {
            return;
        }

        // getSimpleName drops the package, so a class a.b.MainActivity logs under the tag
        // "MainActivity".
        v(clz.getSimpleName(), message);
    }

    public static void v(String tag, Throwable throwable) {
        // The throwable-only overloads pass no message text; how the throwable is rendered is up
        // to the ILog.
        if (LOG.isLoggable(tag, LogLevel.VERBOSE)) {
            LOG.v(tag, throwable);
        }
    }

    public static void v(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        v(clz.getSimpleName(), throwable);
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.VERBOSE)) {
            LOG.v(tag, message, throwable);
        }
    }

    public static void v(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        v(clz.getSimpleName(), message, throwable);
    }

    // DEBUG -------------------------------------
    public static void d(String tag, String message) {
        if (LOG.isLoggable(tag, LogLevel.DEBUG)) {
            LOG.d(tag, message);
        }
    }

    public static void d(Class<?> clz, String message) {
        if (clz == null) {
            return;
        }

        d(clz.getSimpleName(), message);
    }

    public static void d(String tag, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.DEBUG)) {
            LOG.d(tag, throwable);
        }
    }

    public static void d(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        d(clz.getSimpleName(), throwable);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.DEBUG)) {
            LOG.d(tag, message, throwable);
        }
    }

    public static void d(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        d(clz.getSimpleName(), message, throwable);
    }

    // INFO --------------------
    public static void i(String tag, String message) {
        if (LOG.isLoggable(tag, LogLevel.INFO)) {
            LOG.i(tag, message);
        }
    }

    public static void i(Class<?> clz, String message) {
        if (clz == null) {
            return;
        }

        i(clz.getSimpleName(), message);
    }

    public static void i(String tag, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.INFO)) {
            LOG.i(tag, throwable);
        }
    }

    public static void i(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        i(clz.getSimpleName(), throwable);
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.INFO)) {
            LOG.i(tag, message, throwable);
        }
    }

    public static void i(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        i(clz.getSimpleName(), message, throwable);
    }

    // WARN ------------------------
    public static void w(String tag, String message) {
        if (LOG.isLoggable(tag, LogLevel.WARN)) {
            LOG.w(tag, message);
        }
    }

    public static void w(Class<?> clz, String message) {
        if (clz == null) {
            return;
        }

        w(clz.getSimpleName(), message);
    }

    public static void w(String tag, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.WARN)) {
            LOG.w(tag, throwable);
        }
    }

    public static void w(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        w(clz.getSimpleName(), throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.WARN)) {
            LOG.w(tag, message, throwable);
        }
    }

    public static void w(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        w(clz.getSimpleName(), message, throwable);
    }

    // ERROR --------------------------------------
    public static void e(String tag, String message) {
        // ERROR is filtered like the lower levels; no method here bypasses isLoggable.
        if (LOG.isLoggable(tag, LogLevel.ERROR)) {
            LOG.e(tag, message);
        }
    }

    public static void e(Class<?> clz, String message) {
        if (clz == null) {
            return;
        }

        e(clz.getSimpleName(), message);
    }

    public static void e(String tag, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.ERROR)) {
            LOG.e(tag, throwable);
        }
    }

    public static void e(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        e(clz.getSimpleName(), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.ERROR)) {
            LOG.e(tag, message, throwable);
        }
    }

    public static void e(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        e(clz.getSimpleName(), message, throwable);
    }

    // TRACE ----------------------------------
    public static void t(String context, String runTime, Map<String, Object> rest) {
        // The context string serves as the tag for the TRACE check; TraceLogUtils passes a simple
        // class name here.
        if (LOG.isLoggable(context, LogLevel.TRACE)) {
            // A null map is replaced by a new one sized for the single log type entry added next.
            if (rest == null) {
                rest = new HashMap<String, Object>(1);
            }
            // The type is filled only when absent, so callers that set "duration" or "boot" keep
            // their value. Otherwise the caller's own map is changed to hold TraceLogType.ACTION.
            if (!rest.containsKey(LogKeyConsts.LOG_TYPE)) {
                rest.put(LogKeyConsts.LOG_TYPE, TraceLogType.ACTION);
            }
            LOG.t(context, runTime, rest);
        }
    }

    /**
     * The class's simple name becomes the trace context, as in the other Class overloads.
     */
    public static void t(Class<?> clz, String runTime, Map<String, Object> rest) {
        if (clz == null) {
            return;
        }

        t(clz.getSimpleName(), runTime, rest);
    }

    // system error
    public static void wtf(String tag, String message) {
        // The wtf methods check the ASSERT level (600), not ERROR.
        if (LOG.isLoggable(tag, LogLevel.ASSERT)) {
            LOG.wtf(tag, message);
        }
    }

    public static void wtf(Class<?> clz, String message) {
        if (clz == null) {
            return;
        }

        wtf(clz.getSimpleName(), message);
    }

    public static void wtf(String tag, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.ASSERT)) {
            LOG.wtf(tag, throwable);
        }
    }

    public static void wtf(Class<?> clz, Throwable throwable) {
        if (clz == null) {
            return;
        }

        wtf(clz.getSimpleName(), throwable);
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        if (LOG.isLoggable(tag, LogLevel.ASSERT)) {
            LOG.wtf(tag, message, throwable);
        }
    }

    public static void wtf(Class<?> clz, String message, Throwable throwable) {
        if (clz == null) {
            return;
        }

        wtf(clz.getSimpleName(), message, throwable);
    }
}
