/*
 * Callbacks a handler offers its user: start, progress, cancel, finish, and success or failure
 * carrying a fastjson JSONObject together with the status code and headers.
 */
package com.library.android.widget.http.asynchttp;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.request.helper.HappOkhttpException;

import okhttp3.Headers;

public interface AsyncHttpResponseTextInterface {

    public void onAsyncStart();

    public void onAsyncProgress(long bytesWritten, long totalSize);

    public void onAsyncCancel();

    public void onAsyncFinish();

    public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response);

    public void onAsyncFailure(int statusCode, Headers headers, JSONObject errorResponse, HappOkhttpException exception);
}
