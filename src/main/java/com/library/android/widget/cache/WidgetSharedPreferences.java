/*
 * Holds two shared WidgetSharePrefsUtils instances, each created once when the class loads under
 * its own store name. Static accessors return them, so every caller uses the same two instances.
 */
package com.library.android.widget.cache;

import com.library.android.widget.utils.natives.WidgetSharePrefsUtils;

public class WidgetSharedPreferences {
    
    public static final WidgetSharePrefsUtils widgetSharedPreferences = new WidgetSharePrefsUtils("zennotec_widget");
    public static final WidgetSharePrefsUtils otherSharedPreferences = new WidgetSharePrefsUtils("zennotec_other");

    public static WidgetSharePrefsUtils getInstance() {
        return widgetSharedPreferences;
    }
    
    public static WidgetSharePrefsUtils getOtherInstance() {
        return otherSharedPreferences;
    }

}
