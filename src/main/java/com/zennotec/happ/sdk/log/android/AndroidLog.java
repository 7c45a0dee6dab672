/*
 * Adapts AbstractLog to android.util.Log, with each level method calling the matching Log method
 * directly. The two-argument variants wrap the message in String.valueOf, while the throwable
 * variants and wtf pass it as given. The trace method t has no Log counterpart, so it formats the
 * message through AbstractLog at TRACE level and writes it at info level.
 */
package com.zennotec.happ.sdk.log.android;

import android.util.Log;

import com.zennotec.happ.sdk.log.AbstractLog;
import com.zennotec.happ.sdk.log.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 写到android.util.Log的日志；log4a.properties中可作appender类使用
 */
public class AndroidLog extends AbstractLog {

    public AndroidLog() {
        this(false);
    }

    /**
     * 不经init即可使用：INFO级别，无单独的Tag级别
     *
     * @param tracable 是否输出trace日志
     */
    public AndroidLog(boolean tracable) {
        // init runs first with no config and an empty per-tag map, so the instance needs no later
        // init call. isTracable is set after it, so any value init gave it is replaced.
        init(null, new HashMap<String, String>());
        this.isTracable = tracable;
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
    }

    @Override
    public void t(String tag, String message, Map<String, Object> convertStrRep) {
        // Trace lines show up at Android's info level, formatted with the tag and the conversion
        // map.
        Log.i(tag, getFormattedLog(LogLevel.TRACE, tag, message, null, convertStrRep));
    }
}
