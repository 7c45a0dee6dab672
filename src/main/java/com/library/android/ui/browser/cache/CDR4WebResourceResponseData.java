/*
 * Produces the body stream that a WebView interception returns for a GET request, combining a
 * locally cached file with a synchronous OkHttp request that carries the WebView's cookies, the
 * request's own headers and an If-None-Match validator. getCacheFileResponseData ties the cache to
 * a download record, whose ETag is cleared when the cached file is missing and refreshed from a
 * successful response. getCacheCDRResponseData instead keeps the response headers as JSON on the
 * cache entry and reads the ETag back from them. On success the body is written to a file, the
 * entry goes into the cache database and its in-memory map, and the saved file is read back as the
 * result. Offline, a cached file is returned only if it existed when the call began.
 */
package com.library.android.ui.browser.cache;

import android.net.Uri;
import android.webkit.WebResourceRequest;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: CDR
 * <p>
 * CDRWebResourceRequest
 * 注意：用于获取WebResouceResponse的响应输出流
 */
public class CDR4WebResourceResponseData {


    /**
     * 获取路径的输出流
     */
    public static InputStream getCacheFileResponseData(WebResourceRequest request, DownloadFile downloadFile, OfflineRes res) {
        String requestUrl = request.getUrl().toString();
        boolean existsDataFile = false;
        Map<String, String> responseHeaders = new HashMap<>();
        File dataFile = null;
        String name;
        try {
            // The URL-encoded request URL becomes the cache key; the deprecated one-argument
            // encode is the fallback should the UTF-8 call throw.
            name = URLEncoder.encode(requestUrl, "UTF-8");
        } catch (Exception e) {
            name = URLEncoder.encode(requestUrl);
        }
        //请求本地缓存数据
        if (res != null) {
            // An entry with no stored path, or whose file is gone, cannot back a conditional
            // request, so the record's ETag is cleared and the validator sent below cannot match,
            // asking for a full body.
            if (StringUtils.isBlank(res.getVal())) {
                // Without a download record there is no ETag to clear.
                if (downloadFile != null) {
                    downloadFile.setETag("");
                }
            } else {
                dataFile = new File(res.getVal());
                if (!dataFile.exists()) {
                    if (downloadFile != null) {
                        downloadFile.setETag("");
                    }
                } else {
                    // Records that the file existed at the start; the offline branch serves the
                    // file only when this is true.
                    existsDataFile = true;
                }
            }
        }

        // Online, the resource is revalidated or fetched over the network; offline, only the
        // cached file can be returned.
        if (BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())){
            OkHttpClient okHttpClient = RequestHelper.getRequestClient();
            Request.Builder requestBuilder = new Request.Builder()
                    .url(requestUrl)
                    .method("GET", null);
            // Cookies come from the WebView's store so the request carries the same session as the
            // page that asked for it.
            String cookie = XWebUtils.getCookiesFromWebviewByUrl(requestUrl);
            if (StringUtils.isNotBlank(cookie)) {
                requestBuilder.addHeader("Cookie", cookie);
            }
            // addHeader appends, so a name present both here and in the cookie step above is sent
            // twice.
            Map<String, String> headers = request.getRequestHeaders();
            if (headers != null) {
                for (String key : headers.keySet()) {
                    requestBuilder.addHeader(key, headers.get(key));
                }
            }
            if(downloadFile!=null) {
                // With an empty ETag the header is still sent, with an empty value; so is a record
                // with no ETag, as OkHttp refuses a null value.
                requestBuilder.addHeader("If-None-Match",StringUtils.defaultString(downloadFile.getETag()));
            }

            Request req = requestBuilder.build();
            Call call = okHttpClient.newCall(req);
            Response response;
            try {
                // The call blocks the current thread until the response headers arrive; any
                // failure is recorded and the method gives null.
                response = call.execute();
            } catch (Exception e) {
                Recorder.r(new ErrorInfo("CDR4WebResourceResponseData__执行同步请求", e.getMessage()));
                return null;
            }

            if (response != null) {
                Headers resHeaders = response.headers();
                // Headers.get returns the last value of a repeated header, so only one value per
                // name is kept.
                for (String key : resHeaders.names()) {
                    responseHeaders.put(key,resHeaders.get(key));
                }
                //可能要更新一下数据库，更新 tag
                if(response.isSuccessful()){
                    // The path is built only when a download record is given; when a cached file
                    // was found earlier, that file is overwritten in place instead.
                    StringBuffer path = new StringBuffer();
                    if (downloadFile != null) {
                        String targetPath = downloadFile.getTargetPath();
                        // Without a target path, a fresh file is placed under the temp dir, the
                        // namespace and the URL path, with a random UUID as the last segment.
                        // Example: URL path "/js/a.js" gives TEMP_DIR + namespace + "/js/a.js/" +
                        // a UUID.
                        if(StringUtils.isNotBlank(targetPath)) {
                            path.append(targetPath);
                        } else {
                            // A URL path with a ".." segment could climb out of the temp dir once
                            // appended, so it is refused and the response closed to free its
                            // connection.
                            if (!hasNoParentSegment(Uri.parse(requestUrl).getPath())) {
                                response.close();
                                return null;
                            }
                            path.append(WidgetConfigProperties.TEMP_DIR)
                                    .append(OutletCenter.getNAMESPACE())
                                    .append(Uri.parse(requestUrl).getPath())
                                    .append("/").append(UUID.randomUUID());
                        }
                    }
                    try {
                        if (dataFile == null) {
                            dataFile = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(), path.toString());
                        }
                        OutputStream os = FileUtils.openOutputStream(dataFile);
                        int bytesRead = -1;
                        byte[] buffer = new byte[1024];
                        // Copies the body in 1 KB chunks until read reports -1 at end of stream.
                        while ((bytesRead = response.body().byteStream().read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        Recorder.r(new ErrorInfo("CDR4WebResourceResponseData__返回请求保存到文件", e.getMessage()));
                        response.close();
                        // A body cut short is not kept, or it would later be served as the whole file.
                        if (dataFile != null) {
                            WidgetFileUtils.deleteFile(dataFile.getPath());
                        }
                        return null;
                    }
                    // Only when no entry was passed in is a new one of type downloadRes stored
                    // under the encoded URL, first in the database and then in the in-memory map;
                    // a failure here is recorded but the file is still served.
                    if(res == null){
                        try {
                            OfflineRes offlineRes = new OfflineRes();
                            offlineRes.setKey(name);
                            offlineRes.setVal(dataFile.getPath());
                            offlineRes.setType("downloadRes");
                            CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToDb(offlineRes);
                            CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToMap(offlineRes);
                        } catch(Exception e){
                            Recorder.r(new ErrorInfo("CDR4WebResourceResponseData__注入CDR", e.getMessage()));
                        }

                    }
                    /*****更新下载服务******/
                    if (downloadFile != null) {
                        try {

                            Headers httpHeaders = response.headers();
                            // The lower-case lookup is preferred and the other used when it is
                            // empty; when the response has neither, the stored ETag becomes null.
                            String etag_lower = httpHeaders.get("etag");
                            String etag_upper = httpHeaders.get("ETag");
                            if(StringUtils.isNotEmpty(etag_lower)) {
                                downloadFile.setETag(etag_lower);
                            } else {
                                downloadFile.setETag(etag_upper);
                            }

                            // 更新数据库
                            GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().update(downloadFile);

                        } catch (Exception e) {
                            Recorder.r(new ErrorInfo("XWebResourceResponse.getData--更新主动缓存出现异常",
                                    e.getMessage()));
                        }
                    }
                    /*****更新下载服务******/
                    try {
                        // The result is read back from the saved file because the copy loop has
                        // already consumed the response body; the finally block closes the
                        // response after the read.
                        return WidgetFileUtils.readFile2BAIS(dataFile);
                    } catch(Exception e){
                        Recorder.r(new ErrorInfo("CDR4WebResourceResponseData__返回请求保存后的流", e.getMessage()));
                        return null;
                    } finally {
                        response.close();
                    }
                } else if(response.code()==304){
                    // Only a download record means a cached file is expected; without one, a 304
                    // falls through to return the response body below.
                    if(downloadFile!=null) {
                        try {
                            return WidgetFileUtils.readFile2BAIS(dataFile);
                        } catch (Exception e) {
                            Recorder.r(new ErrorInfo("CDR4WebResourceResponse__304", e.getMessage()));
                            // An unreadable cached file gives null without reaching here. Should
                            // anything throw, the 304 body is returned, but the finally block closes
                            // the response before the caller can read it.
                            return response.body().byteStream();
                        } finally {
                            response.close();
                        }

                    }
                }
                // Reached for non-2xx codes other than 304, and for a 304 without a download
                // record; the response is left open so the returned stream stays readable.
                return response.body().byteStream();
            }
        }else{
            // The file check repeats at read time, so a file deleted since the start gives null.
            if (dataFile != null && dataFile.exists() && existsDataFile) { // 如果请求的url存在
                return WidgetFileUtils.readFile2BAIS(dataFile);
            }
        }
        return null;
    }

    /**
     * 获取路径的输出流
     */
    public static InputStream getCacheDataResponseData(WebResourceRequest request, OfflineRes res) {
        // Delegates to the header-based cache path below.
        return getCacheCDRResponseData(request,res);
    }

    /**
     * Splits on both slash and backslash; a null path counts as having no parent segment. Example:
     * "/a/../b" gives "", "a", "..", "b" and so false, while "/a/..b" gives true.
     */
    private static boolean hasNoParentSegment(String path) {
        if (path == null) {
            return true;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    public static void updateOfflineRes(String name,OfflineRes res){
        try {
            name =  URLEncoder.encode(name, "UTF-8");
        }catch (Exception e){
            name = URLEncoder.encode(name);
        }
        res.setKey(name);

        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).delResFromDb(name);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToDb(res);

        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).delResFromMap(name);
        CacheDbHelper.getInstance(OutletCenter.getHappOutlet().getApplication()).insertResToMap(res);
    }
    /**
     * 获取路径的输出流，优先考虑网络
     */
    public static InputStream getCacheCDRResponseDataFirst(WebResourceRequest request, OfflineRes res) {
        //网络判断

        if (BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())){
            // Unlike getCacheCDRResponseData, offline gives null here instead of the cached file.
            return getCacheCDRResponseData(request,res);
        } else {
            return null;
        }
    }
    /**
     * 请求本地缓存和网络的CDR缓存相结合
     */
    public static InputStream getCacheCDRResponseData(WebResourceRequest request, OfflineRes res){
        String url = request.getUrl().toString();
        boolean existsDataFile = false;
        Map<String,String> responseHeaders = new HashMap<>();
        File dataFile = null;
        //请求本地缓存数据
        if (res != null) {
            // With no usable file the stored headers are cleared, so no ETag is found below and
            // the server is asked for the full body.
            if (StringUtils.isBlank(res.getVal())) {
                res.setHeaders("");
            } else {
                dataFile = new File(res.getVal());
                if (!dataFile.exists()) {
                    res.setHeaders("");
                } else {
                    existsDataFile = true;
                }
            }
            String jsonStr = res.getHeaders();
            if(StringUtils.isNotBlank(jsonStr)){
                // Stored headers are parsed back from JSON; when none exist, a marker entry is put
                // in their place and is saved with the next successful response.
                Map<String,String> map =  JSONObject.parseObject(jsonStr,Map.class);
                responseHeaders.putAll(map);
            } else {
                responseHeaders.put("Happ-Header","There are not headers");
            }
        } else {
            // A missing entry is replaced by an empty one so the success path can fill and store
            // it.
            res = new OfflineRes();
        }
        if (BaseBeatManager.getInstance().isOnline(OutletCenter.getHappOutlet().getApplication())){
            OkHttpClient okHttpClient = RequestHelper.getRequestClient();
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .method("GET", null);
            String cookie = XWebUtils.getCookiesFromWebviewByUrl(url);
            if(StringUtils.isNotBlank(cookie)){
                requestBuilder.addHeader("Cookie", cookie);
            }
            Map<String,String> headers = request.getRequestHeaders();
            if(headers != null) {
                for(String key : headers.keySet()){
                    requestBuilder.addHeader(key,headers.get(key));
                }
            }
            // responseHeaders is a plain HashMap, so both spellings must be checked; the
            // lower-case one wins when both are set.
            String etag_lower = responseHeaders.get("etag");
            String etag_upper = responseHeaders.get("ETag");
            if(StringUtils.isNotEmpty(etag_lower) || StringUtils.isNotEmpty(etag_upper)) {
                if(StringUtils.isNotEmpty(etag_lower)) {
                    requestBuilder.addHeader("If-None-Match", etag_lower);
                } else{
                    requestBuilder.addHeader("If-None-Match", etag_upper);
                }
            }
            Request req = requestBuilder.build();
            Call call = okHttpClient.newCall(req);
            Response response = null;
            try {
                response = call.execute();
            } catch (Exception e) {
                Recorder.r(new ErrorInfo("XWebResourceResponse.getData", e.getMessage()));
                return null;
            }

            if (response != null && response.isSuccessful()) {

                try {
                    new JSONObject();
                    new JSONObject();
                    // New headers are merged over the stored ones, so a header from an earlier
                    // response that is absent now stays in the saved JSON.
                    for (String key : response.headers().names()) {
                        responseHeaders.put(key, response.headers().get(key));
                    }
                    res.setHeaders(JSONObject.toJSONString(responseHeaders));
                    // The raw URL is passed on; updateOfflineRes encodes it before it becomes the
                    // key.
                    String name = url;
                    res.setKey(name);
                    res.setType("cdrRes");

                    StringBuffer path = new StringBuffer();
                    // An existing path is reused; otherwise the file goes under the temp dir, the
                    // URL path and a random UUID, with no namespace segment here.
                    if (StringUtils.isNotBlank(res.getVal())) {
                        path.append(res.getVal());
                    } else {
                        // A ".." segment in the URL path gives null; the finally block still
                        // closes the response.
                        if (!hasNoParentSegment(Uri.parse(url).getPath())) {
                            return null;
                        }
                        path.append(WidgetConfigProperties.TEMP_DIR)
                                .append(Uri.parse(url).getPath())
                                .append("/").append(UUID.randomUUID());
                    }
                    File cacheFile = null;
                    try {
                        cacheFile = WidgetFileUtils.getOwnCacheDirectory(OutletCenter.getHappOutlet().getApplication(), path.toString());
                        OutputStream os = FileUtils.openOutputStream(cacheFile);
                        int bytesRead = -1;
                        byte[] buffer = new byte[1024];
                        while ((bytesRead = response.body().byteStream().read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                       Recorder.r(new ErrorInfo("XWebResourceResponse.getData--文件处理异常，有可能是权限问题", e.getMessage()));
                       // A body cut short (a failed read or write) is neither recorded nor served
                       // as the whole resource, and its file is not kept.
                       if (cacheFile != null) {
                           WidgetFileUtils.deleteFile(cacheFile.getPath());
                       }
                       return null;
                    }
                    // The entry gets its file path only after the whole body has been written.
                    res.setVal(cacheFile.getPath());
                    updateOfflineRes(name,res);

                    /**注意关闭流*/

                    return WidgetFileUtils.readFile2BAIS(cacheFile);
                } catch(Exception e){
                    // Any other failure, including storing the entry or reading the file back,
                    // gives null.
                    return null;
                } finally {
                    response.close();
                }
            } else if(response.code() == 304) {
                // A 304 carries no new body, so the response is closed first and the stored file
                // served.
                response.close();
                return WidgetFileUtils.readFile2BAIS(dataFile);
            } else{
                // Other statuses are closed and give null, with no fallback to the cached file.
                response.close();
            }
            return null;
        } else {
            // Offline behaves as in getCacheFileResponseData: only a file present at the start and
            // still present now is served.
            if (dataFile != null && dataFile.exists() && existsDataFile) { // 如果请求的url存在
                return WidgetFileUtils.readFile2BAIS(dataFile);
            }
        }
        return null;
    }
}
