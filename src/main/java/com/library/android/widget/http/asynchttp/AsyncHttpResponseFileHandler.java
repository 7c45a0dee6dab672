/*
 * Abstract base for a download callback that turns okhttp events arriving through ResponseCallback
 * into the onAsync hooks that subclasses override. onStart may show a progress dialog, and
 * onFinish dismisses it. onProgress keeps the shared byte counters, the speed estimate and an
 * optional ProgressBar current. onSuccess streams the body into a temporary file, copies it to the
 * cache file named by targetPath, and hands that File over in a Bundle, so targetPath must be set
 * before the body arrives. Failures and cancels reset AsyncHttpHelper before reaching the hooks.
 */
package com.library.android.widget.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.model.ErrorInfo;
import com.library.android.widget.plug.request.helper.HappOkhttpException;
import com.library.android.widget.plug.request.helper.ResponseCallback;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.zennotec.happ.sdk.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import okhttp3.Headers;

/**
 * 文件类型的Handler
 *
 */
public abstract class AsyncHttpResponseFileHandler implements AsyncHttpResponseFileInterface, ResponseCallback{


    /**
     * The Context constructor replaces this default with a tag built from the class name; the
     * other two constructors keep "BaseHandler".
     */
    protected String TAG = "BaseHandler";
    protected Context context;
    /**
     * Shown by onStart only when alert is true, and dismissed in onFinish.
     */
    protected ProgressDialog dialog;
    /**
     * Set only by the ProgressBar constructor; when it is non-null, onProgress writes a rounded
     * percentage into it.
     */
    protected ProgressBar progressBar;
    /**
     * Relative name passed to WidgetFileUtils.getOwnCacheDirectory in onSuccess to locate the
     * final file; set it with setTargetPath before the response body arrives.
     */
    private String targetPath = null;
    private String downloadFilePath = null;
    protected String description = "Send http request.";
    /**
     * 网络速度 字节/秒
     */
    private long internetSpeed = 0L;
    /**
     * 最后速度修改的时间
     */
    protected long lastTime = 0L;
    /**
     * 上次读完的字节总数
     */
    private long bytesWritten = 0L;
    /**
     * 所有字节总数
     */
    private long totalSize = 0L;

    /**
     * Chosen by the boolean constructor; true makes onStart show a progress dialog over the
     * current activity from ActivityStackManager.
     */
    protected boolean alert = false;

    /**
     * Key under which onSuccess stores the downloaded File in the Bundle passed to
     * onAsyncSuccess(Bundle).
     */
    public static final String CORE_DOWNLOAD_FILE = "download_file";

    public static final String CORE_DOWNLOAD_FILE_PATH = "download_file_path";

    /**
     * Builds a log tag from the runtime subclass name, cut to 15 characters plus "..." and
     * suffixed ":FHRH"; a 21-character name such as "DownloadAttachHandler" gives
     * "DownloadAttachH...:FHRH".
     */
    public AsyncHttpResponseFileHandler(Context context) {
        this.context = context;

        TAG = this.getClass().getSimpleName();
        if (TAG.length() > 15) {
            TAG = new StringBuffer().append(TAG.substring(0, 15)).append("...").append(":").append("FHRH").toString();
        } else {
            TAG = new StringBuffer().append(TAG).append(":").append("FHRH").toString();
        }
        WidgetLogger.i(TAG, "Send http request.");
    }

    public AsyncHttpResponseFileHandler(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
        WidgetLogger.i("BaseHandler", description);
    }

    public AsyncHttpResponseFileHandler(Context context, boolean alert) {
        this.context = context;
        this.alert = alert;
        WidgetLogger.i("BaseHandler", description);
    }

    /**
     * Response-body progress drives the counters and the bar; onRequestProgress is empty here, so
     * upload progress never reaches them.
     */
    @Override
    public void onResponseProgress(long bytesWritten, long totalSize, boolean done) {
        onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onStart() {
        if (alert) {
            dialog = WidgetDialogUtils.showProgress(ActivityStackManager.getCurrentContainer().getCurrentActivity());
        }
        onAsyncStart();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        //所有字节总数
        this.totalSize = totalSize;

        // Time is kept in whole seconds, and lastTime starts at 0, so the first sample divides by
        // the whole epoch-seconds value and gives a speed near zero.
        long nowTime = new Date().getTime() / 1000;
        // A sample needs at least two whole seconds since the last one; for example, with a
        // baseline of 1000 at t=100 and 5000 at t=102, integer division gives 4000/2 = 2000
        // bytes/s.
        if (nowTime - lastTime > 1) {
            //每秒读取字节
            setInternetSpeed((bytesWritten - this.bytesWritten) / (nowTime - lastTime));
            this.bytesWritten = bytesWritten;
            lastTime = nowTime;
        } else {
            // Between samples the baseline still moves, so the next sample's numerator counts only
            // bytes since the previous call, while its time span reaches back to the last sample.
            this.bytesWritten = bytesWritten;
        }

        // Percent is bytesWritten*100/totalSize rounded to the nearest integer: 512 of 2048 gives
        // 25, and 333 of 1000 gives 33.3, which rounds to 33.
        if (progressBar != null) {
            // 计算并设置百分比数字即可
            float result = bytesWritten * 100.0f / totalSize;
            //四舍五入
            result = java.lang.Math.round(result);
            progressBar.setProgress((int) result);
        }

        // onAsyncProgress is not implemented in this class, so each concrete subclass must supply
        // it.
        onAsyncProgress(bytesWritten, totalSize);

    }

    @Override
    public void onSuccess(int statusCode, Headers headers, InputStream inputStream) {
        //获取最终目标文件
        File targetFile = WidgetFileUtils.getOwnCacheDirectory(context, targetPath);
        // Any file already at the target is removed before the download begins, so after a failed
        // download the old copy is gone as well.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        //获取临时文件
        File downLoadFile = new File(FileUtils.getTempDirectoryPath() + File.separator + System.currentTimeMillis());
        // The temp file is named by the current milliseconds in the FileUtils temp directory, and
        // any leftover with that name is cleared before writing.
        if (downLoadFile.exists()) {
            downLoadFile.delete();
        }

        // Copies the body in 1024-byte chunks until read returns -1.
        byte[] bytes = new byte[1024];
        OutputStream outputStream = null;
        int len;
        try {
            outputStream = FileUtils.openOutputStream(downLoadFile);
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        } catch (IOException e) {
            // On a read or write error the temp file is deleted and both failure hooks get the
            // message, first as {success:false, message} and then as plain text; the return still
            // runs the finally block below.
            downLoadFile.delete();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", false);
            jsonObject.put("message", e.getMessage());
            onAsyncFailure(statusCode, headers, jsonObject, new HappOkhttpException(e));
            onAsyncFailure(statusCode, headers, e.getMessage());
            return;
        } finally {
            // Streams are closed only when the output stream was opened, input first and then
            // output after a flush; errors raised here are only printed.
            if (null != outputStream) {
                try {
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // This copy sits in the finally block; after a read error the temp file is already
            // deleted and that failure reported, so there is nothing to copy.
            if (downLoadFile.exists()) {
                try {
                    // If the copy fails, the error is recorded through Recorder and both failure
                    // hooks are called; the return inside this finally ends the method before the
                    // success callbacks, and the inner finally deletes the temp file either way.
                    FileUtils.copyFile(downLoadFile, targetFile);
                } catch (IOException e) {
                    Recorder.r(new ErrorInfo("临时文件拷贝有问题"));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("success", false);
                    jsonObject.put("message", e.getMessage());
                    onAsyncFailure(statusCode, headers, jsonObject, new HappOkhttpException(e));
                    onAsyncFailure(statusCode, headers, e.getMessage());
                    return;
                } finally {
                    //删除临时文件
                    downLoadFile.delete();
                }
            }
        }
        // Success hands the target File over in the Bundle, then calls the JSON success hook with
        // a null response.
        Bundle bundle = new Bundle();
        bundle.putSerializable(CORE_DOWNLOAD_FILE, targetFile);
        onAsyncSuccess(bundle);
        onAsyncSuccess(statusCode, headers, null);

    }

    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, HappOkhttpException exception) {
        // Only the string failure hook is called here; the JSON overload is reached only from
        // onSuccess errors.
        AsyncHttpHelper.reset();
        onAsyncFailure(statusCode, headers, responseString);
    }

    @Override
    public void onCancel() {
        AsyncHttpHelper.reset();
        WidgetLogger.i(TAG, "调用client.cancelAllRequests(),取消所有在发送的http请求!");
        onAsyncCancel();
    }

    @Override
    public void onFinish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        onAsyncFinish();
    }


    @Override
    public boolean isBais() {
        return true;
    }

    /**
     * The hooks below default to no-ops, so a subclass overrides only the ones it needs.
     */
    @Override
    public void onAsyncStart() {

    }

    @Override
    public void onAsyncCancel() {

    }

    @Override
    public void onAsyncFinish() {

    }

    @Override
    public void onAsyncFailure(int statusCode, Headers headers, JSONObject errorResponse, HappOkhttpException exception) {

    }

    @Override
    public void onAsyncFailure(int statusCode, Headers headers, String errorResponse) {

    }

    @Override
    public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {

    }

    @Override
    public void onAsyncSuccess(Bundle bundle) {

    }

    /**
     * 连接失败（无HTTP响应）也走失败与结束回调，和HTTP错误一样，否则等着结束的下载队列会停住
     */
    @Override
    public void onFailure(HappOkhttpException exception) {
        // Status 0 and null headers mark the missing response; the message is null when the
        // exception wraps no cause.
        onFailure(0, null, exception.e == null ? null : exception.e.getMessage(), exception);
        onFinish();
    }

    @Override
    public void onRequestProgress(long bytesWritten, long totalSize, boolean done) {

    }

    /**
     * Text bodies are ignored by this handler; only the stream overload writes files.
     */
    @Override
    public void onSuccess(int statusCode, Headers headers, String responseString) {

    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    /**
     * Returns the whole bytes-per-second value from the long field, widened to float.
     */
    public float getInternetSpeed() {
        return internetSpeed;
    }

    public void setInternetSpeed(long internetSpeed) {
        this.internetSpeed = internetSpeed;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * No-op here; this handler keeps no running request to stop.
     */
    public void cancelRequest(boolean mayInterruptIfRunning) {
    }
}
