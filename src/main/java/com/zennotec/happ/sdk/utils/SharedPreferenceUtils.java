/*
 * Keeps the app's default SharedPreferences in a static field filled by init; until init runs, the
 * field stays null.
 */
package com.zennotec.happ.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认的SharedPreferences，由BaseApplication启动时初始化
 */
public abstract class SharedPreferenceUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
