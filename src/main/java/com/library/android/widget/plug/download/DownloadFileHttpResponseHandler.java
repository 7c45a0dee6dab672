/*
 * Response handler for one download, carrying its DownloadModel as the extra. Progress callbacks
 * publish throttled downloading events to the subscribing container until a failure or success
 * callback clears the callback flag. Failure publishes FAIL. Success publishes SUCCESS and, for
 * "toBeOpen" downloads, then asks on the UI thread whether to open the saved file.
 */
package com.library.android.widget.plug.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseFileHandler;
import com.library.android.widget.plug.download.model.DownloadModel;
import com.library.android.widget.utils.basic.WidgetFileUtils;

import java.io.File;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

public class DownloadFileHttpResponseHandler<T> extends AsyncHttpResponseFileHandler{

    /**
     * Cleared by both failure and success, so progress calls that arrive afterwards publish
     * nothing.
     */
    protected boolean callback = true;
    /**
     * The callbacks cast this to DownloadModel, so it must hold one before the request starts.
     */
    protected T extra;
    /**
     * lastTime value at the most recent published progress event, starting at 0.
     */
    protected long curTime;

    public DownloadFileHttpResponseHandler(Context context) {
        super(context);
    }

    @Override
    public void onAsyncProgress(long bytesWritten, long totalSize) {
        if(callback == false){
            return;
        }

        // Publishes only when the inherited lastTime has moved more than 1 past curTime. For
        // example, with curTime 0 and lastTime 2 it publishes and sets curTime to 2; at lastTime 3
        // it skips.
        if((lastTime - curTime) > 1){
            curTime = lastTime;
            DownloadManagerUtils.publishDownloading((DownloadModel)getExtra());
        }
    }

    @Override
    public void onAsyncStart() {

    }

    @Override
    public void onAsyncFailure(int statusCode, Headers headers, String responseString) {
        callback = false;
        DownloadManagerUtils.publishDownloadStatus((DownloadModel)getExtra(), DownloadManagerConstants.DOWNLOAD_TASK_STATUS_FAIL);
    }

    @Override
    public void onAsyncSuccess(Bundle bundle) {
        callback = false;

        final String targetPath = getTargetPath();
        final DownloadModel downloadModel = (DownloadModel)getExtra();

        // StringUtils.equals is null-safe, so a null or unknown type matches neither branch and
        // nothing is published.
        if(StringUtils.equals(downloadModel.getDownloadType(), "toBeOpen")){
            DownloadManagerUtils.publishDownloadStatus(downloadModel, DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
            // The SUCCESS status goes out first; the dialog is then built on the UI thread of the
            // current activity.
            ActivityStackManager.getCurrentContainer().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ActivityStackManager.getCurrentContainer().getCurrentActivity()).setTitle("查看文件").setMessage(downloadModel.getDescription()).setPositiveButton("确定查看", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The current activity is looked up again at click time and opens the
                            // file at the handler's target path.
                            WidgetFileUtils.openFile(ActivityStackManager.getCurrentContainer().getCurrentActivity(), new File(targetPath));
                        }

                    }).setNegativeButton("暂时不看", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    }).create().show();
                }
            });
        }else if(StringUtils.equals(downloadModel.getDownloadType(), "onlyDownload")){
            // "onlyDownload" reports success only, with no dialog.
            DownloadManagerUtils.publishDownloadStatus(downloadModel, DownloadManagerConstants.DOWNLOAD_TASK_STATUS_SUCCESS);
        }
    }

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }

}
