/*
 * Asks the system for every permission the app's manifest requests but does not yet hold, and
 * hands the answers to waiting callbacks. One shared instance keeps the pending actions.
 * requestAllManifestPermissionsIfNecessary registers the missing names on the action, queues it
 * and starts the request. The activity's onRequestPermissionsResult must then pass its arrays to
 * notifyPermissionsChange, which gives each name and result to every pending action and drops the
 * ones that finish. Both public instance methods lock the instance, so the list is only changed
 * under that lock.
 */
package com.library.android.widget.plug.permission;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 申请Manifest中声明的权限，并把系统返回的结果分发给等待中的{@link PermissionsResultAction}
 */
public class PermissionsManager {

    public static final int REQUEST_CODE = 1;

    private static PermissionsManager mInstance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * 申请Manifest中尚未获得的权限；都已获得时直接回调onGranted
     */
    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : getManifestPermissions(activity)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, including a manifest that requests no permissions, the callback
        // runs at once on the caller's thread and no request is shown.
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] permissions = missing.toArray(new String[0]);
        if (action != null) {
            action.registerPermissions(permissions);
            mPendingActions.add(action);
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * 由Activity的onRequestPermissionsResult调用
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Pairs names and results by index and stops at the shorter array, so 3 names with 2
        // results skip the third; empty arrays change nothing.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
            Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
            while (iterator.hasNext()) {
                // Every pending action sees every result, and removal goes through the iterator so
                // the list can shrink during the loop.
                if (iterator.next().onResult(permissions[i], result)) {
                    iterator.remove();
                }
            }
        }
    }

    private static String[] getManifestPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 当前包总能找到
        }
        return new String[0];
    }
}
