/*
 * Wraps one named, private SharedPreferences file. Every call looks up the Application through
 * OutletCenter, so it must be set up before the first read or write.
 */
package com.library.android.widget.utils.natives;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.android.widget.outlet.OutletCenter;

/**
 * 按名称读写的SharedPreferences；实例可以在应用启动前创建，使用时才取Application
 */
public class WidgetSharePrefsUtils {

    private final String mPrefsName;

    public WidgetSharePrefsUtils(String prefsName) {
        this.mPrefsName = prefsName;
    }

    private SharedPreferences getPreferences() {
        return OutletCenter.getHappOutlet().getApplication().getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // apply writes to disk asynchronously, but getString sees the new value at once.
        getPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
