package com.library.android.widget.plug.download.group.service;

import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.plug.download.group.DownloadFileService;

/**
 * DownloadFileService的默认实现
 */
public class DownloadFileService3 extends DownloadFileService {
    /**
     * Uses the tag "DownloadFileService1" for its client, the same tag as DownloadFileService1.
     */
    @Override
    public boolean onBasicCreate() {
    	TAG = "DownloadFileService1";
        AsyncHttpHelper.createNewAsyncHttpClient(TAG,80,443);
        return super.onBasicCreate();
    }
}
