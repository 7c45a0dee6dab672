/*
 * Sends one zip file as the multipart field "zipFile" to Recorder's upload URL through the client
 * named "mainHttpClient". A success response deletes the local zip, so a later scan won't send it
 * again. A failure keeps it for the next init.
 */
package com.library.android.widget.plug.recorder;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.plug.recorder.base.BasicInfoUploadImpl;
import com.library.android.widget.plug.request.helper.HappOkhttpException;
import com.library.android.widget.plug.request.helper.HappRequestParams;

import java.io.File;

import okhttp3.Headers;

public final class RecordInfoUploader implements BasicInfoUploadImpl {

    @Override
    public void upload(String zipFilePath) {
        HappRequestParams params = new HappRequestParams();
        File file = new File(zipFilePath);
        try {
            params.put("zipFile", file);
        } catch (Exception e) {
            // If the file can't be added to the request, nothing is sent and the zip stays on
            // disk.
            return;
        }
        AsyncHttpHelper.post("mainHttpClient", Recorder.getInstance().getUploadUrl(), params, new RecordUploadResponse(file));
    }

    final class RecordUploadResponse extends AsyncHttpResponseJsonHandler {

        private File uploadFile;

        RecordUploadResponse(File uploadFile) {
            this.uploadFile = uploadFile;
        }

        @Override
        public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {
            uploadFile.delete();
        }

        @Override
        public void onAsyncFailure(int statusCode, Headers headers, JSONObject response, HappOkhttpException happOkhttpException) {
        }
    }
}
