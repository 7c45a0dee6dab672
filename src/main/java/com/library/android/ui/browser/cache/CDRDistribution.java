/*
 * Builds the WebResourceResponse for one intercepted request and later acts on it. The constructor
 * captures the URL and its path; each distribute method returns either an asset-backed response
 * for the special hosts or an empty response whose status code 100, 101 or 102 marks the action to
 * take, with a fixed reason phrase. afterDistributeSuperResponse reads that code back: 100 gives
 * null, 101 starts a background download and gives null, and 102 tries to answer a GET that has no
 * Range header from the cache.
 */
package com.library.android.ui.browser.cache;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.widget.utils.log.WidgetLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CDRDistribution {

    private WebView view;
    private String path;
    private String url;
    private WebResourceRequest request;
    private AssetManager assetManager;
    public final static String TAG = CDRDistribution.class.getSimpleName();
    public final static  String ERROR_HAPP_FILE = "CDR HAPP资源加载错误";
    public final static String RESPONSE_REASON_TAG = "HappCdrResponseTag";

    /**
     * These status codes serve as markers between the routing step and
     * afterDistributeSuperResponse, not as HTTP answers sent to the page.
     */
    public final  static int RESPONSE_CODE_DEFAUTL = 100;
    public final static int RESPONSE_CODE_ONLYSAVE = 101;
    public final static int RESPONSE_CODE_CACHE = 102;

    public CDRDistribution(WebView view, AssetManager assetManager,WebResourceRequest request){
        this.view = view;
        this.url = request.getUrl().toString();
        this.assetManager = assetManager;
        // The URL path, with its leading slash removed, names the asset to open.
        this.path = Uri.parse(url).getPath();
        this.request = request;
    }

    public WebResourceResponse distributeSuperResponse(int stateCode){
        WebResourceResponse response =  distributeEmptryResponse();
        // setStatusCodeAndReasonPhrase needs API 21 and rejects codes outside 100 to 599, which
        // the three markers satisfy.
        response.setStatusCodeAndReasonPhrase(stateCode, RESPONSE_REASON_TAG);
        return response;
    }

    public WebResourceResponse distributeEmptryResponse(){
        return new WebResourceResponse(null ,null,null);
    }
    /**
     * Ad requests get the same empty response as any other blocked load.
     */
    public WebResourceResponse distributeAdResponse(){
        return distributeEmptryResponse();
    }
    /**
     * HAPP协议拦截重写
     * @return response
     */
    public WebResourceResponse distributeHappResponse(){
        WebResourceResponse   response;
        try {
            // Drops the leading slash, so "/js/app.js" opens asset "js/app.js".
            InputStream is = assetManager.open(StringUtils.substring(path,1));
            String mimeType = XWebUtils.getMimeType(url);
            response  = new WebResourceResponse(mimeType, "UTF-8", is);
            Map<String,String> headers = new HashMap<>();
            // CORS headers let pages from any origin read the asset, including with credentials.
            headers.put("Access-Control-Allow-Origin","*");
            headers.put("Access-Control-Allow-Headers", "X-Requested-With");
            headers.put("Access-Control-Allow-Methods","POST, GET, OPTIONS, DELETE");
            headers.put("Access-Control-Allow-Credentials","true");
            // setResponseHeaders exists from API 21; on older versions the asset is served without
            // these headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setResponseHeaders(headers);
            }

        } catch (IOException e) {
            // A missing asset falls back to marker 100, which afterDistributeSuperResponse turns
            // into null.
            WidgetLogger.d(ERROR_HAPP_FILE);
            response = distributeSuperResponse(RESPONSE_CODE_DEFAUTL);
        }

        return response;
    }
    public WebResourceResponse distributeHtmlResponse(){
        return distributeSuperResponse(RESPONSE_CODE_ONLYSAVE);
    }
    public WebResourceResponse distributeCacheResponse(){
        return distributeSuperResponse(RESPONSE_CODE_CACHE);
    }


    public static boolean isInLocalCacheMap(WebView view, String url){
        // Looks up url exactly as given, without encoding it.
        return CacheDbHelper.getInstance(view.getContext()).getOfflineResMap().containsKey(url);
    }
    public static boolean isAjaxRequest(WebResourceRequest request){
        // Matches "userpager" anywhere in the URL, including query and fragment.
        return request.getUrl().toString().contains("userpager");
    }


    public static WebResourceResponse afterDistributeSuperResponse(WebView view,WebResourceRequest request, WebResourceResponse response){
        // Reads back the marker set by distributeSuperResponse; any other code, such as a real
        // asset response's, gives null.
        int  responseState = response.getStatusCode();
        switch (responseState){
            case RESPONSE_CODE_DEFAUTL:
                return null;
            case RESPONSE_CODE_ONLYSAVE:
                // isNeedRefreshIndex is false, so the downloaded file is saved but onPostExecute
                // does not add it to the cache index.
                DownloadCacheTask task = new DownloadCacheTask(view.getContext(), false);
                task.execute(request.getUrl().toString());
                return null;
            case RESPONSE_CODE_CACHE:
                // A cached full body cannot answer a partial request, so any Range header, matched
                // case-insensitively, skips the cache.
                if(!request.getRequestHeaders().isEmpty()){
                    for (String t : request.getRequestHeaders().keySet()) {
                        if(t!=null) {
                            String ts = StringUtils.lowerCase(t);
                            if ("range".equals(ts)) {
                                return null;
                            }
                        }
                    }
                }
                // Only GET requests are answered from the cache; any exception from the lookup
                // counts as a miss.
                if ("get".equals(request.getMethod().toLowerCase())) {
                    WebResourceResponse webResourceResponse = null;
                    try {
                        webResourceResponse = CDR4WebResourceResponse.getAjax4Dossier(request);
                    } catch (Exception e) {
                        webResourceResponse = null;
                    }
                    if (webResourceResponse == null) {
                        return null;
                    } else {
                        // The MIME type is derived from the URL and the encoding is set to utf-8
                        // whatever the cached content is.
                        webResourceResponse.setMimeType(XWebUtils.getMimeType(request.getUrl().toString()));
                        webResourceResponse.setEncoding("utf-8");
                        return webResourceResponse;
                    }
                }
                return null;
            default:return null;
        }
    }

}
