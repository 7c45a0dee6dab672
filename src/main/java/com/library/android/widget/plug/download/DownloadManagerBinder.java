/*
 * Binder handed to bound clients, giving access to the DownloadManager plus three flags.
 * onBasicBind sets the service and isBound; isDone and hasDownloadTask start false and change only
 * through their setters.
 */
package com.library.android.widget.plug.download;

import android.os.Binder;

public class DownloadManagerBinder extends Binder {

    private DownloadManager downloadManager = null;
    private boolean isBound = false;
    private boolean isDone = false;
    private boolean hasDownloadTask = false;


    public DownloadManager getService(){
        return this.downloadManager;
    }

    public void setService(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }

    public boolean isBound(){
        return this.isBound;
    }

    public void setBound(boolean isBound){
        this.isBound = isBound;
    }

    public boolean isDone(){
        return this.isDone;
    }

    public void setDone(boolean isDone){
        this.isDone = isDone;
    }

    public boolean isHasDownloadTask() {
        return hasDownloadTask;
    }

    public void setHasDownloadTask(boolean hasDownloadTask) {
        this.hasDownloadTask = hasDownloadTask;
    }
}
