/*
 * Wraps a platform WebResourceResponse so that, once a URL is set, reading the body serves locally
 * held content instead of the stream given to the constructor. Callers set the URL and the
 * originating WebResourceRequest before the WebView reads the data. getData URL-encodes the URL
 * and looks it up in the offline-resource map from CacheDbHelper, whose entry type selects the
 * source: a bundled asset, a downloaded file, stored data or a cached response from
 * CDR4WebResourceResponseData. The remaining getters and setters only delegate to the platform
 * class.
 */
package com.library.android.ui.browser.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.library.android.ui.browser.cache.CDR4WebResourceResponseData;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @Description X引擎封装的WebViewResourceResponse
 */
public class XWebResourceResponse extends WebResourceResponse {

    /**
     * Lookup key for getData; while null or blank, getData returns the constructor stream
     * unchanged.
     */
    private String url;
    private Map<String, String> requestHeaders;
    /**
     * Passed to every CDR4WebResourceResponseData helper in getData, so it must be set before the
     * body is read.
     */
    private WebResourceRequest resourceRequest;

    /**
    *功能描述 构造函数
    *@param mimeType 文档mimetype
    *@param encoding 响应流编码
    *@param data 响应源
    */

    public XWebResourceResponse(String mimeType, String encoding, InputStream data) {
        // This stream is the fallback body: getData returns it when the URL is blank, when an
        // asset cannot be opened, or when an offline entry's type matches no branch.
        super(mimeType, encoding, data);
    }
    @Override
    public void setMimeType(String mimeType) {
        super.setMimeType(mimeType);
    }

    @Override
    public String getMimeType() {
        return super.getMimeType();
    }

    @Override
    public void setEncoding(String encoding) {
        super.setEncoding(encoding);
    }

    @Override
    public String getEncoding() {
        return super.getEncoding();
    }

    @Override
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        super.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
    }

    @Override
    public int getStatusCode() {
        return super.getStatusCode();
    }

    @Override
    public String getReasonPhrase() {
        return super.getReasonPhrase();
    }

    @Override
    public void setResponseHeaders(Map<String, String> headers) {
        super.setResponseHeaders(headers);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return super.getResponseHeaders();
    }

    @Override
    public void setData(InputStream data) {
        super.setData(data);
    }
    
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setResourceRequest(WebResourceRequest resourceRequest) {
        this.resourceRequest = resourceRequest;
    }
    
    /**
     * Builds the body from the offline map; URLs absent from the map still go through
     * getCacheCDRResponseDataFirst with a null offline entry rather than the constructor stream.
     */
    @Override
    public InputStream getData() {
        String url = this.url;
        
        if (StringUtils.isBlank(url)) {
            return super.getData();
        }
        
        try {
            url = URLEncoder.encode(this.url,"UTF-8");
        } catch (Exception e) {
            url = URLEncoder.encode(this.url);
        }
        InputStream is = super.getData();
        if (CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).getOfflineResMap().containsKey(url)){ //此链接为离线资源
            OfflineRes offlineRes = CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).getOfflineResMap().get(url);
            // "packageRes" entries name an asset path in getVal; an IOException while opening it
            // leaves the constructor stream in place.
            if (offlineRes.getType().equals("packageRes")) {
                try {
                    is = OutletCenter.getHappOutlet().getApplication().getAssets().open(offlineRes.getVal());
                } catch (IOException e) {
                }
            } else if (StringUtils.equals(offlineRes.getType(), "downloadRes")) {
                // Download records are keyed by the raw, unencoded URL as task id, unlike the
                // offline map.
                List<DownloadFile> downloadFiles = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao()
                        .getDownloadFileByTaskId(this.url);
                // With no download record, the entry's headers are cleared to "" and it is served
                // like a "cdrRes" entry.
                if (downloadFiles.size() == 0) {
                    offlineRes.setHeaders("");
                    is = CDR4WebResourceResponseData.getCacheCDRResponseData(resourceRequest, offlineRes);
                } else {
                    // The last record is used: with 3 records fileIdx is 2, with 1 it stays 0.
                    int fileIdx = 0;
                    if (downloadFiles.size() > 1) {
                        fileIdx = downloadFiles.size() - 1;
                    }
                    DownloadFile downloadFile = downloadFiles.get(fileIdx);
                    is = CDR4WebResourceResponseData.getCacheFileResponseData(resourceRequest, downloadFile,
                            offlineRes);
                }
            } else if (StringUtils.equals(offlineRes.getType(), "dataRes")) {
                is = CDR4WebResourceResponseData.getCacheDataResponseData(resourceRequest, offlineRes);
            } else if (StringUtils.equals(offlineRes.getType(), "cdrRes")) {
                is = CDR4WebResourceResponseData.getCacheCDRResponseData(resourceRequest, offlineRes);
            }
        } else {
            is = CDR4WebResourceResponseData.getCacheCDRResponseDataFirst(resourceRequest, null);
        }
        
        return is;
    }


    /**
     * Setting a non-blank URL switches getData from the constructor stream to the offline lookup.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
