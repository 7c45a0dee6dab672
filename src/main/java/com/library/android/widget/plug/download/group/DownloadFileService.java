/*
 * Downloads the files of a group one after another for a bound DownloadTaskManager. Binding hands
 * over the manager through DownloadFileServiceBinder, which starts prepare. prepare pulls the next
 * file from the manager, checks its database row and starts an HTTP GET to the file's target path.
 * The response handler tracks speed in shared fields and reports progress, success and failure to
 * the manager; on finish it calls prepare again until the manager has no file left and gets
 * finishTask. Unbinding drops the manager and cancels the running request.
 */
package com.library.android.widget.plug.download.group;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseFileHandler;
import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.service.XService;

import java.io.File;
import java.util.Date;

import okhttp3.Headers;

public abstract class DownloadFileService extends XService {


    /**
     * The file currently being downloaded.
     */
    private DownloadFile downloadFile;
    private DownloadFileResponseHandler<DownloadFile> responseHandler;

    private DownloadTaskManager manager;
    protected String TAG;

    /**
     * Speed state shared between prepare and the handler callbacks: times are whole seconds, and
     * byte counts come from the current response.
     */
    private long lastTime;
    private long bytesFlow;
    private long curTime;
    private long bytesWritten;
    /**
     * Set while a file is in flight, so a new binding does not start a second prepare loop.
     */
    private boolean isWorking = false;


    /**
     * With no current file the service goes idle and asks the manager for the next one.
     */
    protected void actorDoing() {
        if (downloadFile != null) {
            downloadFile.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_DOWNLOADING);
            responseHandler = new DownloadFileResponseHandler<DownloadFile>(getApplicationContext());
            responseHandler.setTargetPath(downloadFile.getTargetPath());
            responseHandler.setExtra(downloadFile);
            // The handler writes the response to the target path and carries downloadFile back to
            // the callbacks as its extra.
            AsyncHttpHelper.get(TAG, downloadFile.getDownloadURL(), null, responseHandler);
        } else {
            isWorking = false;
            prepare();
        }
    }

    @Override
    public boolean onBasicCreate() {
        return true;
    }

    @Override
    public IBinder onBasicBind(Intent intent) {
        return (new DownloadFileServiceBinder());
    }

    @Override
    public boolean onBasicUnbind(Intent intent) {
        // Clearing the manager stops every callback from publishing; returning false means
        // onRebind is not asked for on later bindings.
        manager = null;
        if (responseHandler != null) {
            responseHandler.cancelRequest(true);
        }
        return false;
    }

    @Override
    public void onBasicDestroy() {

    }

    @Override
    public int onBasicStart(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks Android to restart the service with the last intent if its
        // process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onBasicLowMemory() {

    }

    @Override
    public void onBasicRebind(Intent intent) {

    }

    @Override
    public void onBasicTrimMemory(int level) {

    }


    public class DownloadFileResponseHandler<T> extends AsyncHttpResponseFileHandler {

        protected boolean callback = true;
        protected T extra;

        public DownloadFileResponseHandler(Context context) {
            super(context);
        }

        @Override
        public void onAsyncProgress(long bytesWritten, long totalSize) {

            //1.设置网速，3.设置下载模型值
            long nowTime = new Date().getTime() / 1000;

            // bytesFlow collects the bytes since the last speed sample. Example: lastTime 100, now
            // 102 and 204800 new bytes gives 204800 / 1024 / 2 = 100 KB/s. Within the same second
            // only bytesWritten advances, so the next delta is not counted twice.
            bytesFlow += (bytesWritten - DownloadFileService.this.bytesWritten);
            if (nowTime - DownloadFileService.this.lastTime > 0) {
                long internetSpeed = bytesFlow / 1024 / (nowTime - DownloadFileService.this.lastTime);
                setInternetSpeed(internetSpeed);
                bytesFlow = 0;
                DownloadFileService.this.bytesWritten = bytesWritten;
                DownloadFileService.this.lastTime = nowTime;
            } else {
                DownloadFileService.this.bytesWritten = bytesWritten;
            }

            if (callback) {
                // Publishes at most once every two seconds: with curTime 100, a lastTime of 101 is
                // skipped and 102 publishes.
                if (DownloadFileService.this.lastTime - curTime > 1) {
                    curTime = DownloadFileService.this.lastTime;
                    if (manager != null) {
                        setBytesWritten(DownloadFileService.this.bytesWritten);
                        setLastTime(DownloadFileService.this.lastTime);
                        manager.publishDownloading(this);
                    }
                }
            }

        }

        @Override
        public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {
            // Turning callback off stops late progress events from publishing once the outcome is
            // known.
            callback = false;
            if (downloadFile == null) {
                return;
            }
            // Header names are matched ignoring case; if several ETag headers appear, the last one
            // is kept.
            for (String name : headers.names()) {
                if ("ETag".equalsIgnoreCase(name)) {
                    downloadFile.setETag(headers.get(name));
                }
            }
            downloadFile.setStatus(DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
            GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().update(downloadFile);

            if (manager != null) {
                File file = new File(downloadFile.getTargetPath());
                if (file.exists()) {
                    // Reported in whole KB: a 3,000,000-byte file gives 2929, and a missing file
                    // reports 0.
                    manager.setDownloaded((int) (file.length() / 1024));
                } else {
                    manager.setDownloaded(0);
                }
                long nowTime = new Date().getTime() / 1000;
                DownloadFileService.this.lastTime = nowTime;
                bytesFlow += (file.length() - DownloadFileService.this.bytesWritten);
                if (DownloadFileService.this.lastTime - curTime > 1) {
                    curTime = DownloadFileService.this.lastTime;
                    setBytesWritten(DownloadFileService.this.bytesWritten);
                    setLastTime(DownloadFileService.this.lastTime);
                    // lastTime was set to nowTime just above, so the difference is 0, the divisor
                    // falls back to 1 and the speed is the KB counted since the last sample.
                    long internetSpeed = bytesFlow / 1024 / (nowTime - DownloadFileService.this.lastTime > 0 ? nowTime - DownloadFileService.this.lastTime : 1);
                    setInternetSpeed(internetSpeed);
                    bytesFlow = 0;
                    manager.publishDownloading(this);
                }
            }
        }


        @Override
        public void onAsyncFailure(int statusCode, Headers headers, String responseBody) {
            callback = false;

            if (false) {
                if (manager != null) {
                    setInternetSpeed(0);
                    manager.publishDownloading(this);
                }
            }

            if (manager != null) {
                manager.publishDownloadFail(this);
            }

        }

        @Override
        public void onAsyncFinish() {
            // Clears the per-file byte count before moving on to the next file.
            isWorking = false;
            DownloadFileService.this.bytesWritten = 0;
            prepare();
        }

        @Override
        public void onAsyncCancel() {
            // A cancelled request is reported to the manager as a failure.
            if (manager != null) {
                manager.publishDownloadFail(this);
            }
            onFinish();
        }

        public T getExtra() {
            return extra;
        }

        public void setExtra(T extra) {
            this.extra = extra;
        }


    }

    /**
     * Does nothing before the first request has been made.
     */
    public void cancelTask() {
        if (responseHandler != null) {
            responseHandler.cancelRequest(true);
        }
    }


    public final class DownloadFileServiceBinder extends Binder {


        public DownloadFileService getService() {
            return DownloadFileService.this;
        }

        /**
         * Attaching a manager starts the download loop unless a file is already in flight.
         */
        public void setTaskManager(DownloadTaskManager downloadTaskManager) {
            manager = downloadTaskManager;

            if (!isWorking) {
                prepare();
            }
        }
    }

    /**
     * Recurses past files the manager returns that have no database row or whose row is already
     * SUCCESS. A row in any other state replaces the manager's object and is downloaded. When the
     * manager has no file left, it is told finishTask.
     */
    protected void prepare() {
        isWorking = true;
        if (manager != null) {
            downloadFile = manager.getNextDownloadFile();
            if (downloadFile != null) {
                String taskId = downloadFile.getTaskId();
                // Looked up by task id and parent id, so the stored status, not the in-memory
                // copy, decides whether to download.
                DownloadFile dbFile = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().getDownloadFileByTaskId(taskId, downloadFile.getParentId());
                if (dbFile != null) {
                    if (dbFile.getStatus() == DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS) {
                        prepare();
                    } else {
                        downloadFile = dbFile;
                        actorDoing();
                    }
                } else {
                    prepare();
                }
            } else {
                manager.finishTask();
            }
        }
        // A started request keeps the service working until its onAsyncFinish asks for the next file.
        isWorking = manager != null && downloadFile != null;

    }


}
