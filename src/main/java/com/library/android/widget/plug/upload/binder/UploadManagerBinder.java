/*
 * Holds an UploadManager reference plus a role number and three flags, all set and read through
 * plain accessors. As an android.os.Binder it can be handed from a bound service to a client,
 * which then reaches the manager with getService. Nothing here changes the flags on its own, so
 * callers own their meaning and their updates.
 */
package com.library.android.widget.plug.upload.binder;

import android.os.Binder;

import com.library.android.widget.plug.upload.service.UploadManager;

public class UploadManagerBinder extends Binder {

    private UploadManager uploadManager;

    /**
     * Public and also exposed through getRole and setRole, so it can change by either path; starts
     * at 0.
     */
    public int role = 0;

    private boolean isBound = false;
    private boolean isDone = false;
    private boolean hasUploadingTask = false;

    public UploadManager getService() {
        return uploadManager;
    }

    public void setService(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isHasUploadingTask() {
        return hasUploadingTask;
    }

    public void setHasUploadingTask(boolean hasUploadingTask) {
        this.hasUploadingTask = hasUploadingTask;
    }
}
