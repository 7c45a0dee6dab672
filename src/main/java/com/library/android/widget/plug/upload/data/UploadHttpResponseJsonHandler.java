/*
 * Passes the result of an async JSON upload request to UploadManagerUtils for one upload. Success
 * and failure both forward the stored UploadTaskModel with the parsed response, and cancel does
 * nothing. setUploadTaskModel has to run before the request completes, or the callbacks pass a
 * null model.
 */
package com.library.android.widget.plug.upload.data;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.plug.request.helper.HappOkhttpException;
import com.library.android.widget.plug.upload.model.UploadTaskModel;
import com.library.android.widget.plug.upload.service.UploadManagerUtils;

import okhttp3.Headers;

public class UploadHttpResponseJsonHandler extends AsyncHttpResponseJsonHandler {

    private UploadTaskModel uploadTaskModel;

    @Override
    public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {
        UploadManagerUtils.uploadFileSuccess(uploadTaskModel, response);
    }

    @Override
    public void onAsyncFailure(int statusCode, Headers headers, JSONObject response, HappOkhttpException e) {
        // The status code and exception are dropped here; uploadFileFailure sees only the model
        // and the response body.
        UploadManagerUtils.uploadFileFailure(uploadTaskModel, response);
    }

    @Override
    public void onAsyncCancel() {

    }

    public UploadTaskModel getUploadTaskModel() {
        return uploadTaskModel;
    }

    public void setUploadTaskModel(UploadTaskModel uploadTaskModel) {
        this.uploadTaskModel = uploadTaskModel;
    }
}
