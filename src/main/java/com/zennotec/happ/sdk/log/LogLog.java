/*
 * Writes the library's own diagnostic messages to the Android log under one fixed tag, so they
 * stay apart from the app's tags. Each method pairs a priority with an optional throwable and
 * passes it straight to android.util.Log.
 */
package com.zennotec.happ.sdk.log;

import android.util.Log;

public abstract class LogLog {

    private static final String TAG = "LOG4A";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
