/*
 * Lazily created singleton that keeps a flag for whether the permission plug outlet is
 * initialized, plus a namespace, both in static fields. The constructor resets the flag to false
 * and the namespace to "happ". Any value set through the static setters before the first
 * getInstance call is therefore overwritten at that call.
 */
package com.library.android.widget.permission;

import android.content.Context;

// 权限管理控制的帮助类
public class PermissionHelper {
    private static String TAG = "PermissionHelper";

    private static PermissionHelper instance;
    private static boolean isPermissionPlugOutletInited;
    private static String NAME_SPACE;

    /**
     * synchronized, so concurrent first calls build exactly one instance.
     */
    public static synchronized PermissionHelper getInstance(Context context){
        if(instance == null){
            instance = new PermissionHelper(context);
        }
        return instance;
    }

    /**
     * Writes static state, so these defaults are applied once, when the single instance is built.
     */
    private PermissionHelper(Context context){
        isPermissionPlugOutletInited = false;
        NAME_SPACE = "happ";
    }


    public static boolean isIsPermissionPlugOutletInited() {
        return isPermissionPlugOutletInited;
    }

    public static void setIsPermissionPlugOutletInited(boolean isPermissionPlugOutletInited) {
        PermissionHelper.isPermissionPlugOutletInited = isPermissionPlugOutletInited;
    }

    public static String getNameSpace() {
        return NAME_SPACE;
    }

    public static void setNameSpace(String nameSpace) {
        NAME_SPACE = nameSpace;
    }
}
