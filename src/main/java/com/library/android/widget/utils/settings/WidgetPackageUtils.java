/*
 * Reads the running app's own package name, version name and version code from PackageManager,
 * using the application Context obtained from OutletCenter.getHappOutlet(). Each getter logs the
 * value at debug level; on NameNotFoundException it logs the error and falls back to "" or 0.
 */
package com.library.android.widget.utils.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.log.WidgetLogger;

public class WidgetPackageUtils {

    public static String getPackageName() {

        final Context context = OutletCenter.getHappOutlet().getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks only for the basic PackageInfo fields, which already include the
            // package name and version data.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            WidgetLogger.d(info.packageName);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            WidgetLogger.e("CoreThreadUtils", e);
            return "";
        }
    }

    public static String getVersionName() {

        final Context context = OutletCenter.getHappOutlet().getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            WidgetLogger.d(info.versionName);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WidgetLogger.e("CoreThreadUtils", e);
            // An empty string rather than null is returned, so callers can concatenate or compare
            // without a null check.
            return "";
        }
    }

    public static int getVersionCode() {

        final Context context = OutletCenter.getHappOutlet().getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            WidgetLogger.d("versionCode = " + info.versionCode);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            WidgetLogger.e("CoreThreadUtils", e);
            // 0 is the fallback value when the lookup of the app's own package fails.
            return 0;
        }
    }
}
