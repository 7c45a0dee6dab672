/*
 * Ranks log levels by a fixed number, from VERBOSE at 100 to TRACE at 700, and turns a level name
 * into its constant. Levels are compared by these numbers, not by declaration order.
 */
package com.zennotec.happ.sdk.log;

import android.text.TextUtils;

public enum LogLevel {
    VERBOSE(100), DEBUG(200), INFO(300), WARN(400), ERROR(500), ASSERT(600), TRACE(700);

    int value;

    LogLevel(int value) {
        this.value = value;
    }

    public static boolean isValidLogLevel(String logLevelName) {
        return getLogLevel(logLevelName) != null;
    }

    /**
     * Matching ignores case, so "warn" gives WARN; null, empty or unknown names give null.
     */
    public static LogLevel getLogLevel(String logLevelName) {
        if (!TextUtils.isEmpty(logLevelName)) {
            logLevelName = logLevelName.toUpperCase();
            final LogLevel[] levels = LogLevel.values();
            for (final LogLevel level : levels) {
                if (level.name().equals(logLevelName)) {
                    return level;
                }
            }
        }
        return null;
    }

    public int comparePriorityTo(LogLevel logLevel) {
        // Example: ERROR (500) against WARN (400) gives 1.
        return value > logLevel.value ? 1 : value == logLevel.value ? 0 : -1;
    }
}
