/*
 * Answers WebView resource requests from an offline cache, fetching through OkHttp when the device
 * is online and saving each body to a local file. Entries live in CacheDbHelper's in-memory map
 * and database, keyed by the URL-encoded request URL. getAjax4Dossier looks the key up and routes
 * by entry type: "downloadRes" goes to getCacheFileResponse with the latest matching download
 * record, "dataRes" and "cdrRes" go to getCacheCDRResponse, and a URL with no entry goes to
 * getCacheCDRResponseFirst. Both fetching methods copy the WebView's request headers and cookies,
 * send If-None-Match from a stored ETag, push every Set-Cookie back into the WebView, and serve
 * the local file on 304. updateOfflineRes keeps the map and database in step.
 */
package com.library.android.ui.browser.cache;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.model.ErrorInfo;
import com.library.android.widget.plug.request.helper.RequestHelper;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.zennotec.happ.base.BaseBeatManager;
import com.zennotec.happ.sdk.io.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * All members are static and share no fields; the only shared state is the cache map and database
 * reached through CacheDbHelper and the download records reached through GreenDaoUtils.
 */
public class CDR4WebResourceResponse {

    /**
     * Decides from the in-memory map alone, never the database, which path serves the request;
     * every branch returns the response object built here, so callers always get a non-null result
     * from this routing step.
     */
    static public WebResourceResponse getAjax4Dossier(WebResourceRequest request) {
        // Data starts null and the MIME type is fixed to text/plain; none of the methods below set
        // the MIME type again, so it stays text/plain whatever Content-Type the server sends.
        WebResourceResponse webResourceResponse = new WebResourceResponse(null, "utf-8", null);
        webResourceResponse.setMimeType("text/plain");

        String url = request.getUrl().toString();
        if (StringUtils.isBlank(url)) {
            webResourceResponse.setStatusCodeAndReasonPhrase(404, "invalid url");
        }

        String keyUrl = null;
        try {
            keyUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ex) {
            keyUrl = URLEncoder.encode(url);
        }

        if (CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).getOfflineResMap().containsKey(keyUrl)) {
            OfflineRes offlineRes = CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).getOfflineResMap().get(keyUrl);
            if (StringUtils.equals(offlineRes.getType(), "downloadRes")) {
                // Download records are matched by task id equal to the raw URL, not the encoded
                // key.
                List<DownloadFile> list = GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().getDownloadFileByTaskId(url);
                // With no download record, headers are cleared so no stored ETag is sent and the
                // entry is refetched in full as a plain cached resource.
                if (list.size() == 0) {
                    offlineRes.setHeaders("");
                    return getCacheCDRResponse(request, webResourceResponse, offlineRes);
                } else {
                    // Takes the last record: with 3 records index 2, with 1 record index 0, which
                    // is also the last.
                    DownloadFile downloadFile = list.get(list.size() > 1 ? list.size() - 1 : 0);
                    return getCacheFileResponse(request, webResourceResponse, downloadFile, offlineRes);
                }
            } else if (StringUtils.equals(offlineRes.getType(), "dataRes")) {
                return getCacheDataResponse(request, webResourceResponse, offlineRes);
            } else if (StringUtils.equals(offlineRes.getType(), "cdrRes")) {
                return getCacheCDRResponse(request, webResourceResponse, offlineRes);
            } else {
                // An entry of unknown type is served as if new; offline this still ends in 504,
                // since no file is known.
                return getCacheCDRResponse(request, webResourceResponse, null);
            }
        } else {
            return getCacheCDRResponseFirst(request, webResourceResponse, null);
        }
    }

    /**
     * Serves a "downloadRes" entry. It writes the body to the download's target path and stores
     * the ETag on the download record, if there is one.
     */
    static public WebResourceResponse getCacheFileResponse(WebResourceRequest request, WebResourceResponse webResourceResponse,
                                                           DownloadFile downloadFile, OfflineRes offlineRes) {
        // The encoded key is used only if a new "downloadRes" entry must be inserted after a
        // successful fetch.
        String url = request.getUrl().toString();
        Map<String, String> savedResponseHeaders = new HashMap<>();
        String keyUrl = null;
        File dataFile = null;
        boolean existsDataFile = false;
        try {
            keyUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ex) {
            keyUrl = URLEncoder.encode(url);
        }

        // If the entry names no file, or a file that is gone, the record's ETag is blanked so an
        // empty If-None-Match goes out and the server has no tag to match, keeping a 304 from
        // arriving with nothing local to serve.
        if (offlineRes != null) {
            if (!StringUtils.isBlank(offlineRes.getVal())) {
                dataFile = new File(offlineRes.getVal());
                if (!dataFile.exists()) {
                    if (downloadFile != null) {
                        downloadFile.setETag("");
                    }
                } else {
                    existsDataFile = true;
                }
            } else if (downloadFile != null) {
                downloadFile.setETag("");
            }
        }

        // Offline, the stored file is served when it exists; otherwise the answer is still 200,
        // but with no body.
        if (!BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())) {
            if (dataFile != null && dataFile.exists() && existsDataFile) {
                webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(dataFile));
            }
            webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
            return webResourceResponse;
        }

        OkHttpClient client = RequestHelper.getRequestClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .method("GET", null);

        // The WebView's own request headers are copied so the server sees the same request the
        // page made.
        Map<String, String> headersMap = request.getRequestHeaders();
        if (headersMap != null) {
            for (String key : headersMap.keySet()) {
                requestBuilder.addHeader(key, headersMap.get(key));
            }
        }

        // Cookies for this URL are read from the WebView and sent explicitly with the request.
        String cookieString = XWebUtils.getCookiesFromWebviewByUrl(url);
        if (StringUtils.isNotBlank(cookieString)) {
            requestBuilder.addHeader("Cookie", cookieString);
        }

        if (downloadFile != null) {
            // The header is added even when the ETag is an empty string; a record with no ETag
            // (none given, or the server sent none) sends it empty too, as OkHttp refuses null.
            requestBuilder.addHeader("If-None-Match", StringUtils.defaultString(downloadFile.getETag()));
        }

        Call call = client.newCall(requestBuilder.build());
        Response response = null;
        try {
            // Runs synchronously on the calling thread; any failure, such as a timeout or no
            // route, is recorded and answered with 500.
            response = call.execute();
        } catch (Exception ex) {
            Recorder.r(new ErrorInfo("CDR4WebResourceResponse__执行请求", ex.getMessage()));
            webResourceResponse.setStatusCodeAndReasonPhrase(500, "CDR4WebResourceResponse__request exception");
            return webResourceResponse;
        }

        if (response != null) {
            // headers().get returns only the last value of a repeated header, so with several
            // Set-Cookie headers only the last is stored in the response headers; each of them is
            // set in the WebView's cookies.
            for (String key : response.headers().names()) {
                savedResponseHeaders.put(key, response.headers().get(key));
                if ("set-cookie".equalsIgnoreCase(key)) {
                    Uri uri = request.getUrl();
                    // A URL with no port keeps an origin with none (getPort gives -1 for it).
                    for (String cookie : response.headers().values(key)) {
                        XWebUtils.setCookieForWebView(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()), cookie);
                    }
                }
            }
            // Headers are attached before the status is known, so pass-through error responses
            // carry them too.
            webResourceResponse.setResponseHeaders(savedResponseHeaders);

            if (response.isSuccessful()) {
                // The path is built only when a download record exists; it is used only if no file
                // was named by the entry, e.g. TEMP_DIR + namespace + "/docs/a.pdf" + "/" + a
                // random UUID, so each such fetch gets a fresh file name.
                StringBuffer filePathBuffer = new StringBuffer();
                if (downloadFile != null) {
                    String targetPath = downloadFile.getTargetPath();
                    if (StringUtils.isNotBlank(targetPath)) {
                        filePathBuffer.append(targetPath);
                    } else {
                        filePathBuffer.append(WidgetConfigProperties.TEMP_DIR);
                        filePathBuffer.append(OutletCenter.getNAMESPACE());
                        filePathBuffer.append(Uri.parse(url).getPath());
                        filePathBuffer.append("/");
                        filePathBuffer.append(UUID.randomUUID());
                    }
                }

                try {
                    // A file named by the entry is reused even when it no longer exists, so the
                    // new body is written back to the same path.
                    if (dataFile == null) {
                        dataFile = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(), filePathBuffer.toString());
                    }
                    OutputStream outputStream = FileUtils.openOutputStream(dataFile);
                    int length;
                    byte[] buffer = new byte[1024];
                    // Copies the body in 1024-byte chunks until the stream reports end of data
                    // (-1).
                    while ((length = response.body().byteStream().read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {
                    // The response is closed on a write failure; the output stream is not. A body cut
                    // short is not kept, or it would later be served as the whole file.
                    response.close();
                    if (dataFile != null) {
                        WidgetFileUtils.deleteFile(dataFile.getPath());
                    }
                    Recorder.r(new ErrorInfo("CDR4WebResourceResponse__返回请求保存到文件", ex.getMessage()));
                    webResourceResponse.setStatusCodeAndReasonPhrase(500, "from cdr");
                    return webResourceResponse;
                }

                // A new entry is inserted only when none existed, into both database and map, so
                // the next request finds it through the map and comes back here.
                if (offlineRes == null) {
                    try {
                        OfflineRes insertOfflineRes = new OfflineRes();
                        insertOfflineRes.setKey(keyUrl);
                        insertOfflineRes.setVal(dataFile.getPath());
                        insertOfflineRes.setType("downloadRes");
                        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToDb(insertOfflineRes);
                        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToMap(insertOfflineRes);
                    } catch (Exception exDb) {
                        Recorder.r(new ErrorInfo("CDR4WebResourceResponse__注入CDR", exDb.getMessage()));
                    }
                }

                // OkHttp's Headers.get ignores case, so both lookups give the same value; when the
                // server sends no ETag, null is stored, and the next request sends an empty
                // If-None-Match.
                if (downloadFile != null) {
                    try {
                        Headers headers = response.headers();
                        String etagLower = headers.get("etag");
                        String ETagUpper = headers.get("ETag");
                        if (StringUtils.isNotEmpty(etagLower)) {
                            downloadFile.setETag(etagLower);
                        } else {
                            downloadFile.setETag(ETagUpper);
                        }
                        GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().update(downloadFile);
                    } catch (Exception exEtag) {
                        Recorder.r(new ErrorInfo("CDR4WebResourceResponse__更新主动缓存数据库", exEtag.getMessage()));
                    }
                }

                // The network response is closed only after its body is fully on disk; the WebView
                // is then fed from the file.
                response.close();

                try {
                    // The body comes from the saved file, not the network stream; if reading it
                    // fails, a 200 with no body is still returned.
                    webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(dataFile));
                    webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
                    return webResourceResponse;
                } catch (Exception exResponse) {
                    Recorder.r(new ErrorInfo("CDR4WebResourceResponse__返回请求保存后的流", exResponse.getMessage()));
                    webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
                    return webResourceResponse;
                }
            } else {
                // A 304 reuses the local file but keeps the 304 response's headers, which replace
                // any cached ones. If dataFile is null or unreadable, a 200 with no body is
                // returned.
                if (response.code() == 304 && downloadFile != null) {
                    try {
                        webResourceResponse.setResponseHeaders(savedResponseHeaders);
                        webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
                        webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(dataFile));
                    } catch (Exception exResponse) {
                        Recorder.r(new ErrorInfo("CDR4WebResourceResponse__304", exResponse.getMessage()));
                    } finally {
                        response.close();
                    }
                    return webResourceResponse;
                } else {
                    // Other statuses pass through with the server's code, reason and body stream;
                    // the response stays open so the WebView can read that stream. A 304 without a
                    // download record also passes through here unchanged.
                    webResourceResponse.setStatusCodeAndReasonPhrase(response.code(), response.message());
                    webResourceResponse.setData(response.body().byteStream());
                    return webResourceResponse;
                }
            }
        } else {
            // Reached only if execute returns null rather than throwing.
            webResourceResponse.setStatusCodeAndReasonPhrase(404, "invalid url");
            return webResourceResponse;
        }
    }

    /**
     * "dataRes" entries get exactly the same handling as "cdrRes".
     */
    static public WebResourceResponse getCacheDataResponse(WebResourceRequest request, WebResourceResponse webResourceResponse, OfflineRes offlineRes) {
        return getCacheCDRResponse(request, webResourceResponse, offlineRes);
    }

    /**
     * Replaces rather than edits: deletes then inserts, first in the database, then in the map,
     * all under the encoded key, which overrides any key already set on offlineRes.
     */
    static public void updateOfflineRes(String url, OfflineRes offlineRes) {
        String keyUrl = null;
        try {
            keyUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception ex) {
            keyUrl = URLEncoder.encode(url);
        }
        offlineRes.setKey(keyUrl);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).delResFromDb(keyUrl);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToDb(offlineRes);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).delResFromMap(keyUrl);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToMap(offlineRes);
    }

    /**
     * Used for URLs with no cache entry: offline there is nothing to serve, so 504 is returned
     * before any other work.
     */
    static public WebResourceResponse getCacheCDRResponseFirst(WebResourceRequest request, WebResourceResponse webResourceResponse, OfflineRes offlineRes) {
        if (!BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())) {
            webResourceResponse.setStatusCodeAndReasonPhrase(504, "The network is broken.");
            return webResourceResponse;
        }
        return getCacheCDRResponse(request, webResourceResponse, offlineRes);
    }

    /**
     * Stored headers are parsed from the entry's JSON; they supply the ETag for revalidation, are
     * merged with fresh headers on success and are returned unchanged on 304.
     */
    static public WebResourceResponse getCacheCDRResponse(WebResourceRequest request, WebResourceResponse webResourceResponse, OfflineRes offlineRes) {
        String url = request.getUrl().toString();
        Map headersMap = new HashMap();
        boolean existsData = false;
        File dataFile = null;

        if (offlineRes != null) {
            // With no file, or a missing one, the stored headers are cleared, so no ETag is sent
            // and the server must return the full body instead of 304.
            if (StringUtils.isBlank(offlineRes.getVal())) {
                offlineRes.setHeaders("");
            } else {
                dataFile = new File(offlineRes.getVal());
                if (!dataFile.exists()) {
                    offlineRes.setHeaders("");
                } else {
                    existsData = true;
                }
            }

            String responseHeadersStr = offlineRes.getHeaders();
            if (StringUtils.isNotBlank(responseHeadersStr)) {
                headersMap.putAll(JSONObject.parseObject(responseHeadersStr, Map.class));
            } else {
                // The placeholder header stays in the map, so it is also saved with the merged
                // headers and returned to the WebView.
                headersMap.put("Happ-Header", "There are not headers");
            }
        } else {
            // A blank entry is created so the success path can fill it and store it as "cdrRes".
            offlineRes = new OfflineRes();
        }

        // Offline, an existing file is served with 200; without one, 504.
        if (!BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())) {
            if (dataFile != null && dataFile.exists() && existsData) {
                webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(dataFile));
                webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
            } else {
                webResourceResponse.setStatusCodeAndReasonPhrase(504, "The network is broken.");
            }
            return webResourceResponse;
        }

        OkHttpClient client = RequestHelper.getRequestClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .method("GET", null);

        Map<String, String> headers = request.getRequestHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        String cookieString = XWebUtils.getCookiesFromWebviewByUrl(url);
        if (StringUtils.isNotBlank(cookieString)) {
            requestBuilder.addHeader("Cookie", cookieString);
        }

        // The map parsed from JSON is case-sensitive, unlike OkHttp's Headers, so both spellings
        // are tried; the lowercase value wins when both are present.
        String etagLower = (String) headersMap.get("etag");
        String etagUpper = (String) headersMap.get("ETag");
        if (StringUtils.isNotEmpty(etagLower) || StringUtils.isNotEmpty(etagUpper)) {
            requestBuilder.addHeader("If-None-Match", StringUtils.isNotEmpty(etagLower) ? etagLower : etagUpper);
        }

        Call call = client.newCall(requestBuilder.build());
        Response response = null;
        try {
            response = call.execute();
        } catch (Exception ex) {
            Recorder.r(new ErrorInfo("XWebResourceResponse.getData", ex.getMessage()));
            webResourceResponse.setStatusCodeAndReasonPhrase(500, "from cdr 500 okhttp sync");
            return webResourceResponse;
        }

        if (response != null && response.isSuccessful()) {
            JSONObject responseMessage = new JSONObject();
            JSONObject responseHeaders = new JSONObject();
            for (String key : response.headers().names()) {
                // Fresh headers are merged over the stored ones, so headers missing from this
                // response keep their old values; every Set-Cookie goes to the WebView's cookies.
                headersMap.put(key, response.headers().get(key));
                if ("set-cookie".equalsIgnoreCase(key)) {
                    Uri uri = request.getUrl();
                    // A URL with no port keeps an origin with none (getPort gives -1 for it).
                    for (String cookie : response.headers().values(key)) {
                        XWebUtils.setCookieForWebView(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()), cookie);
                    }
                }
            }
            // The merged headers (stored ones overwritten by fresh ones) become the entry's new
            // header JSON.
            offlineRes.setHeaders(JSONObject.toJSONString(headersMap));
            // updateOfflineRes later replaces this raw-URL key with the encoded form.
            offlineRes.setKey(url);
            offlineRes.setType("cdrRes");

            StringBuffer filePathBuffer = new StringBuffer();
            // An existing path is reused so fresh content overwrites the same file; otherwise e.g.
            // "/api/list" gives TEMP_DIR + "/api/list/" + a random UUID, with no namespace, unlike
            // the download path.
            if (StringUtils.isNotBlank(offlineRes.getVal())) {
                filePathBuffer.append(offlineRes.getVal());
            } else {
                filePathBuffer.append(WidgetConfigProperties.TEMP_DIR);
                filePathBuffer.append(Uri.parse(url).getPath());
                filePathBuffer.append("/");
                filePathBuffer.append(UUID.randomUUID());
            }

            File file = null;
            try {
                file = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(), filePathBuffer.toString());
            } catch (Exception ex) {
                filePathBuffer = new StringBuffer();
                filePathBuffer.append(WidgetConfigProperties.TEMP_DIR);
                filePathBuffer.append("cacheFile");
                filePathBuffer.append("/");
                filePathBuffer.append(UUID.randomUUID());
                file = null;
            }

            try {
                int length;
                byte[] buffer = new byte[1024];
                // Copies the body in 1024-byte chunks to the file.
                OutputStream outputStream = FileUtils.openOutputStream(file);
                while ((length = response.body().byteStream().read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
            } catch (Exception ex) {
                Recorder.r(new ErrorInfo("XWebResourceResponse.getData--文件处理异常，有可能是权限问题", ex.getMessage()));
                // A body cut short is not kept, or its entry would later be revalidated and served
                // as the whole file.
                if (file != null) {
                    WidgetFileUtils.deleteFile(file.getPath());
                }
                webResourceResponse.setStatusCodeAndReasonPhrase(500, "from cdr write file exception");
                return null;
            }

            // The entry is stored only after the body is fully written, replacing the old entry in
            // both database and map.
            offlineRes.setVal(file.getPath());
            updateOfflineRes(url, offlineRes);

            response.close();
            // Returns the merged headers, status 200 and the body read back from the saved file.
            webResourceResponse.setResponseHeaders(headersMap);
            webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr");
            webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(file));
            return webResourceResponse;
        } else {
            // If-None-Match is sent only when the stored headers survived the check above, which
            // requires the entry's file to exist, so a 304 here is answered from that file with
            // the stored headers.
            if (response.code() == 304) {
                response.close();
                webResourceResponse.setResponseHeaders(headersMap);
                webResourceResponse.setStatusCodeAndReasonPhrase(200, "from cdr 304");
                webResourceResponse.setData(WidgetFileUtils.readFile2BAIS(dataFile));
                return webResourceResponse;
            } else {
                // Other codes pass through with the server's code and body stream, under a fixed
                // reason phrase.
                webResourceResponse.setStatusCodeAndReasonPhrase(response.code(), "from cdr response other code");
                webResourceResponse.setData(response.body().byteStream());
                return webResourceResponse;
            }
        }
    }
}
