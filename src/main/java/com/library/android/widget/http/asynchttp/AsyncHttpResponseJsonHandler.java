/*
 * Abstract base for a request whose text response is read as JSON. ResponseCallback events arrive
 * here, the body is parsed with fastjson and passed to onAsyncSuccess or onAsyncFailure, and text
 * that is not JSON is wrapped in a fallback object. onStart can show a progress dialog and, when
 * coreTimeout is set, posts a delayed TimeoutThread that calls cancelRequest. onFinish dismisses
 * the dialog and removes that timer, while onProgress keeps a speed estimate from request-body
 * progress.
 */
package com.library.android.widget.http.asynchttp;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.plug.request.helper.HappOkhttpException;
import com.library.android.widget.plug.request.helper.ResponseCallback;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * json类型
 *
 */
public abstract class AsyncHttpResponseJsonHandler implements AsyncHttpResponseTextInterface, ResponseCallback {

    protected String TAG = "BaseHandler";
    protected ProgressDialog dialog;
    protected ProgressBar progressBar;
    protected String description = "Send http request.";
    private float internetSpeed = 0;
    private long lastTime = 0;
    private long bytesWritten = 0;
    protected boolean alert = false;
    /**
     * Must be true before onStart for the timer to be posted; onFinish removes the timer only
     * while this is still true.
     */
    protected boolean coreTimeout = false;
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private int coreTimeoutLimit = 20000;
    private Handler uiHandler = null;
    private TimeoutThread timeoutThread = null;
    /**
     * Every other constructor calls this one first; class names longer than 10 characters are cut,
     * so "LoginResponseHandler" becomes "LoginRespo...:JHRH".
     */
    public AsyncHttpResponseJsonHandler() {
        TAG = this.getClass().getSimpleName();
        if (TAG.length() > 10) {
            TAG = new StringBuffer().append(TAG.substring(0, 10)).append("...").append(":").append("JHRH").toString();
        } else {
            TAG = new StringBuffer().append(TAG).append(":").append("JHRH").toString();
        }
        WidgetLogger.i(TAG, description);
        // The timer is built here while uiHandler is still null, so it posts on a main-looper
        // Handler.
        timeoutThread = new TimeoutThread(this);
    }

    public AsyncHttpResponseJsonHandler(boolean alert) {
        this();
        this.alert = alert;
    }

    public AsyncHttpResponseJsonHandler(ProgressBar progressBar) {
        this();
        this.progressBar = progressBar;
    }
    /**
     * The handler is stored after this() has built the timer, so the timer keeps its main-looper
     * handler; setUiHandler is what moves both onto the given handler.
     */
    public AsyncHttpResponseJsonHandler(Handler handler) {
        this();
        this.uiHandler = handler;
    }


    @Override
    public void onStart() {
        if (alert) {
            dialog = WidgetDialogUtils.showProgress(ActivityStackManager.getCurrentContainer().getCurrentActivity());
        }
        // The timer is posted after the dialog appears and before the subclass start hook runs.
        if (isCoreTimeout()) {
            timeoutThread.startTimeoutThread();
        }
        onAsyncStart();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // A sample is taken once at least one whole second has passed, using float division: 1000
        // bytes at t=100 and 4000 at t=103 give 3000/3 = 1000.0 bytes/s; within the same second
        // nothing changes.
        long nowTime = new Date().getTime() / 1000;
        if (nowTime - lastTime > 0) {
            //每秒读取字节
            setInternetSpeed((((float) (bytesWritten - this.bytesWritten)) / ((float) (nowTime - lastTime))));
            this.bytesWritten = bytesWritten;
            lastTime = nowTime;
        }
        onAsyncProgress(bytesWritten, totalSize);
    }

    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, HappOkhttpException exception) {
        // Failure text is parsed as JSON; if parsing throws, for example on "<html>" with status
        // 500, the hook gets an object holding statusCode 500, responseText "<html>" and a
        // parseJson marker.
        AsyncHttpHelper.reset();
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("statusCode", statusCode);
        jsonMap.put("responseText", responseString);
        JSONObject response;
        try {
            response = JSONObject.parseObject(responseString);
        } catch (Exception e) {
            jsonMap.put("parseJson", "转json异常");
            response = new JSONObject(jsonMap);
        }
        onAsyncFailure(statusCode, headers, response, exception);
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, String responseString) {
        // Success bodies follow the same parse-or-wrap rule before onAsyncSuccess.
        AsyncHttpHelper.reset();
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("statusCode", statusCode);
        jsonMap.put("responseText", responseString);
        JSONObject response;
        try {
            response = JSONObject.parseObject(responseString);
        } catch (Exception e) {
            jsonMap.put("parseJson", "转json异常");
            response = new JSONObject(jsonMap);
        }
        onAsyncSuccess(statusCode, headers, response);
    }

    /**
     * Upload progress drives onProgress here, while onResponseProgress is empty.
     */
    @Override
    public void onRequestProgress(long bytesWritten, long totalSize, boolean done) {
        onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onCancel() {
        AsyncHttpHelper.reset();
        WidgetLogger.i(TAG, "调用client.cancelAllRequests(),取消所有在发送的http请求!");
        // Speed is zeroed on cancel so the getter no longer reports the last rate.
        setInternetSpeed(0);
        onAsyncCancel();
    }

    @Override
    public void onFinish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Removing the pending timer keeps it from firing after the request has finished.
        if (coreTimeout) {
            timeoutThread.stopTimeoutThread();
        }
        onAsyncFinish();
    }

    /**
     * Only logs here; the timer's run calls this, so whether a request is actually cancelled
     * depends on a subclass override.
     */
    public void cancelRequest(boolean mayInterruptIfRunning) {
        WidgetLogger.w(TAG, "正在取消本次请求");
    }

    @Override
    public boolean isBais() {
        return false;
    }

    @Override
    public void onAsyncStart() {

    }

    @Override
    public void onAsyncProgress(long bytesWritten, long totalSize) {

    }

    @Override
    public void onAsyncCancel() {

    }

    @Override
    public void onAsyncFinish() {

    }

    /**
     * 连不上等传输错误也走失败回调，状态码为0
     */
    @Override
    public void onFailure(HappOkhttpException exception) {
        // String.valueOf yields the text "null" when no cause is wrapped; unlike the file handler,
        // this path does not call onFinish itself.
        onFailure(0, null, String.valueOf(exception.e), exception);
    }

    @Override
    public void onResponseProgress(long bytesWritten, long totalSize, boolean done) {

    }

    /**
     * Stream bodies are ignored by this handler.
     */
    @Override
    public void onSuccess(int statusCode, Headers headers, InputStream inputStream) {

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

    public float getInternetSpeed() {
        return internetSpeed;
    }

    public void setInternetSpeed(float internetSpeed) {
        this.internetSpeed = internetSpeed;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void setBytesWritten(int bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public boolean isCoreTimeout() {
        return coreTimeout;
    }

    public void setCoreTimeout(boolean coreTimeout) {
        this.coreTimeout = coreTimeout;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * 设置超时计时的handler
     */
    public void setUiHandler(Handler uiHandler) {
        // Call this before onStart so the timer is posted on this handler.
        this.uiHandler = uiHandler;
        this.timeoutThread.handler = uiHandler;
    }

    public void setCoreTimeoutLimit(int coreTimeoutLimit) {
        this.coreTimeoutLimit = coreTimeoutLimit;
    }

    /**
     * 请求超时任务,超时后取消本次请求
     *
     */
    private class TimeoutThread implements Runnable {

        private AsyncHttpResponseTextInterface asyncHttp = null;
        private Handler handler = null;

        public TimeoutThread(AsyncHttpResponseTextInterface asyncHttp) {
            // Falls back to a main-looper Handler when no uiHandler is set yet.
            handler = (uiHandler == null ? (new Handler(Looper.getMainLooper())) : uiHandler);
            this.asyncHttp = asyncHttp;
        }

        @Override
        public void run() {
            try {
                // A looper is prepared only if the running thread lacks one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                cancelRequest(true);

                // Removes any other pending post of this runnable and logs the timeout.
                stopTimeoutThread();
            } catch (Exception e) {
                WidgetLogger.e(TAG, e);
            }
        }

        public void startTimeoutThread() {
            // The limit is 20000 ms unless setCoreTimeoutLimit set another.
            WidgetLogger.i("设置最大超时", "最大超时时间是：" + coreTimeoutLimit);
            handler.postDelayed(this, coreTimeoutLimit);
        }

        public void stopTimeoutThread() {
            WidgetLogger.i("设置最大超时", coreTimeoutLimit + "秒过去了，Socket超时了");
            handler.removeCallbacks(this);
        }
    }


}
