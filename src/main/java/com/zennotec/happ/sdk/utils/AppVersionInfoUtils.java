/*
 * Reads the running app's version code, version name and package name from the package manager,
 * using the shared application context held by BaseApplication.
 */
package com.zennotec.happ.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zennotec.happ.sdk.context.BaseApplication;
import com.zennotec.happ.sdk.log.LogUtils;

/**
 * 获取应用版本信息的工具类
 */
public class AppVersionInfoUtils {

    private static String TAG = AppVersionInfoUtils.class.getSimpleName();

    public static int getCurrVerCode(){
        Context context = BaseApplication.getStaticApplicationContext();
        try {
            // Flag 0 asks for the basic PackageInfo only, looked up under this app's own package
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG,"获取版本信息失败：",e);
            // 0 also serves as the failure value, so callers cannot tell a real version code of 0
            // from a failed lookup.
            return 0;
        }
    }

    public static String getCurrVerName(){
        Context context = BaseApplication.getStaticApplicationContext();
        // Stays empty if the lookup throws, so failure yields "" rather than an exception.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG,"获取版本信息失败：",e);
        }
        return verName;
    }

    public static String getPackageName() {
        Context context = BaseApplication.getStaticApplicationContext();
        return context.getPackageName();
    }
}
