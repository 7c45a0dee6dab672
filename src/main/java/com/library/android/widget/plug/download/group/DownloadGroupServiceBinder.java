/*
 * Holds a reference to a DownloadFileService together with three status flags for a group
 * download. It has plain getters and setters and no logic of its own.
 */
package com.library.android.widget.plug.download.group;

import android.os.Binder;

public class DownloadGroupServiceBinder extends Binder {

    private DownloadFileService downloadGroupService;
    /**
     * All flags start false and change only through their setters.
     */
    private boolean isBound = false;
    private boolean isDone = false;
    private boolean hasDownloadTask = false;


    public DownloadFileService getService() {
        return downloadGroupService;
    }

    public void setService(DownloadFileService downloadGroupService) {
        this.downloadGroupService = downloadGroupService;
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isHasDownloadTask() {
        return hasDownloadTask;
    }

    public void setHasDownloadTask(boolean hasDownloadTask) {
        this.hasDownloadTask = hasDownloadTask;
    }
}
