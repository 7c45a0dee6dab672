/*
 * Tells whether the app lacks any of a set of permissions by asking PackageManager.checkPermission
 * about the app's own package. The instance form keeps the application Context, the static form
 * takes a Context per call; both stop at the first permission not granted.
 */
package com.library.android.widget.utils.settings;

import android.content.Context;
import android.content.pm.PackageManager;

// 权限检测器
public class WidgetPermissionsChecker {
    private final Context mContext;

    public WidgetPermissionsChecker(Context context) {
        // Keeping the application Context rather than the passed one avoids holding an Activity
        // alive through this checker.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // With no permissions passed the loop never runs and the result is false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        final String pkgName = mContext.getPackageName();
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as lacking.
        return mContext.getPackageManager().checkPermission(permission, pkgName) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        final String pkgName = context.getPackageName();
        return context.getPackageManager().checkPermission(permission, pkgName) != PackageManager.PERMISSION_GRANTED;
    }
}
