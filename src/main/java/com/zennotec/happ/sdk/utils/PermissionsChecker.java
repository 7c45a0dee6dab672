/*
 * Tells whether this app lacks any of a set of permissions by asking the package manager about its
 * own package.
 */
package com.zennotec.happ.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 *
 * 检查权限的工具类
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context rather than the one passed in, so holding a checker does
        // not keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        String packageName = mContext.getPackageName();
        // Any result other than PERMISSION_GRANTED counts as lacking.
        return mContext.getPackageManager().checkPermission(permission,packageName) != PackageManager.PERMISSION_GRANTED;
    }
}
