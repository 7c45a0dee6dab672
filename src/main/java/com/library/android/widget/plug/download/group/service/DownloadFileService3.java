/*
 * Names the service with its own tag and creates a separate async HTTP client under that tag
 * (arguments 80 and 443), then runs the base creation and returns its result.
 */
package com.library.android.widget.plug.download.group.service;

import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.plug.download.group.DownloadFileService;

/**
 * DownloadFileService的默认实现
 */
public class DownloadFileService3 extends DownloadFileService {
    @Override
    public boolean onBasicCreate() {
    	TAG = "DownloadFileService3";
        AsyncHttpHelper.createNewAsyncHttpClient(TAG,80,443);
        return super.onBasicCreate();
    }
}
