/*
 * Turns the per-permission answers of one request into a single outcome. PermissionsManager fills
 * the waiting set with registerPermissions, then calls onResult once per answer and drops the
 * action when it returns true.
 */
package com.library.android.widget.plug.permission;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 一次权限申请的结果回调：全部允许时onGranted，遇到第一个拒绝时onDenied
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void registerPermissions(String[] permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * @return 该回调已结束（已回调onGranted或onDenied）时为true
     */
    final synchronized boolean onResult(String permission, Permissions result) {
        mPermissions.remove(permission);
        // A denial ends the action at once, even with names still waiting.
        if (result != Permissions.GRANTED) {
            onDenied(permission);
            return true;
        }
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
