/*
 * Routes GET and POST requests through named entries kept in a static map, each pairing an OkHttp
 * client with a header builder. A relative path is first joined to the global BASE_URL, then the
 * request goes to HappOkhttpHelper with the entry's client and built options. The main entry is
 * stored under mainHttpClient at class load, so the key-less overloads need no setup, while other
 * keys must first be made with createNewAsyncHttpClient. An unknown key makes a request return
 * without sending or calling back.
 */
package com.library.android.widget.http.asynchttp;

import com.library.android.widget.http.HttpConstants;
import com.library.android.widget.plug.request.helper.HappOkhttpHelper;
import com.library.android.widget.plug.request.helper.HappOkhttpOption;
import com.library.android.widget.plug.request.helper.HappRequestParams;
import com.library.android.widget.plug.request.helper.ResponseCallback;
import com.library.android.widget.utils.log.WidgetLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.apache.commons.lang.StringUtils;

/**
 * AsyncHttp的简单封装<br/>
 * 主要包括了Get/Post/init业务请求设置
 */
public class AsyncHttpHelper {

    public static enum HttpMethod {
        Post,            //secure/unSecure
        Get,
        Put,
        Delete,
    }

    // 这个没有使用
    private static final StringBuffer cookiesSB = new StringBuffer();

    // base_url var定义的全局变量 用来拼接URL
    public static String BASE_URL;

    // static variables var
    // --------------------------------------
    // Application ID
    public final static String AppIDHeaderKey = "Application-ID";

    // --------------------------------------

    // 所有netWork请求
    private static Map<String, AsyncHttpClientX> httpClientMap = new HashMap<String, AsyncHttpClientX>();

    public static String getBASE_URL() {
        return BASE_URL;
    }

    public static void setBASE_URL(String BASE_URL) {
        AsyncHttpHelper.BASE_URL = BASE_URL;
    }

    /**
     * Uses the entry registered under mainHttpClient at class load.
     */
    public static void get(String url, HappRequestParams params, ResponseCallback responseHandler) {

        get("mainHttpClient", url, params, responseHandler);

    }

    /**
     * 这个请求的目的主要用于定制请求，可以使用不同的请求头设定
     *
     * @param httpClientKey
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void get(String httpClientKey, String url, HappRequestParams params,
                           ResponseCallback responseHandler) {

        //获得使用协议和域名的合法URL
        url = getAbsoluteUrl(url);
        // A key never created, or since removed, makes the request return here with no call to
        // responseHandler.
        AsyncHttpClientX mAsyncHttpClientX = getNewAsyncHttpClient(httpClientKey);
        if (mAsyncHttpClientX == null) {
            return;
        }
        // This second lookup reads the same map and key as above, so it yields the entry already
        // checked.
        OkHttpClient httpClient = AsyncHttpHelper.getNewAsyncHttpClient(httpClientKey).okHttpClient;
        HappOkhttpOption option = mAsyncHttpClientX.happOkhttpOptionBuilder.build();
        HappOkhttpHelper.getInstance().doAsyncGet(httpClient, url, params, option, responseHandler);

    }

    public static void post(String url, HappRequestParams params, ResponseCallback responseHandler) {

        post("mainHttpClient", url, params, responseHandler);

    }

    public static void post(String httpClientKey, String url, HappRequestParams params, ResponseCallback responseHandler) {

        url = getAbsoluteUrl(url);

        // 不存在的URL就不发送请求
        if (StringUtils.equalsIgnoreCase(url, HttpConstants.ERROR_INVALID_URL_CODE)) {
            return;
        }

        WidgetLogger.v("Http Post: " + url);
        if (params != null) {
            // Logging happens before the entry lookup, so attempts are logged even for unknown
            // keys.
            WidgetLogger.v("Params: " + params.toString());
        }

        //新建httpClient，设置参数
        AsyncHttpClientX mAsyncHttpClientX = getNewAsyncHttpClient(httpClientKey);
        if (mAsyncHttpClientX == null) {
            return;
        }
        OkHttpClient httpClient = AsyncHttpHelper.getNewAsyncHttpClient(httpClientKey).okHttpClient;
        HappOkhttpOption option = mAsyncHttpClientX.happOkhttpOptionBuilder.build();
        HappOkhttpHelper.getInstance().doAsyncPost(httpClient, url, params, option, responseHandler);

    }


    /**
     * 获得使用协议和域名的合法URL
     *
     * @param url
     * @return
     */
    public static String getAbsoluteUrl(String url) {

        //params
        String httpPrefix = "http://";
        String httpsPrefix = "https://";
        if (url.startsWith(httpPrefix)) {   //http domain
            return url;
        } else if (url.startsWith(httpsPrefix)) { //https domain
            return url;
        } else if (StringUtils.isBlank(BASE_URL)) { //domain not exist
            return HttpConstants.ERROR_INVALID_URL_CODE;
        } else {//base_url is right
            StringBuffer tempUrl = new StringBuffer(BASE_URL);
            if (BASE_URL.endsWith("/") && url.startsWith("/")) {
                tempUrl.append(url.substring(1));
            } else if (BASE_URL.endsWith("/") && !url.startsWith("/")) {
                tempUrl.append(url);
            } else if (!BASE_URL.endsWith("/") && url.startsWith("/")) {
                tempUrl.append(url);
            } else if (!BASE_URL.endsWith("/") && !url.startsWith("/")) {
                tempUrl.append("/").append(url);
            }

            return tempUrl.toString();
        }

    }

    /*********************************************
     * Http复杂操作
     ************************************************/

    //http的端口
    public static int HTTP_PORT = 80;

    //https的http端口
    public static int HTTPS_PORT = 543;

    // 主Async
    public final static String MAIN_HTTP_CLIENT = "mainHttpClient";
    public static final String SCCoreAuthHeader = "Authorization";
    /**
     * The ports go to a constructor that ignores them, and this entry has no Application-ID header
     * until setAppIDHeaderKey is called.
     */
    private static AsyncHttpClientX mainHttpClient = new AsyncHttpClientX(false, HTTP_PORT, HTTPS_PORT);

    /**
     * 默认某些参数的设置
     */
    static {
        // Runs after the field initializers above in textual order, so mainHttpClient already
        // exists when it is stored.
        httpClientMap.put(MAIN_HTTP_CLIENT, mainHttpClient);
    }

    public static final String TAG = "AsyncHttpHelper";


    /**
     * 生成一个新的异步Http，所有的请求都要经过该Async
     *
     * @return
     */
    public static AsyncHttpClientX createNewAsyncHttpClient(String httpClientKey, int httpPort, int httpsPort) {

        // The new entry's Application-ID header is the key itself, and put replaces any entry
        // already under that key, mainHttpClient included.
        AsyncHttpClientX mAsyncHttpClient = new AsyncHttpClientX(true, httpPort, httpsPort);
        // 设置系统默认的Header
        mAsyncHttpClient.addHeader(AppIDHeaderKey, httpClientKey);
        httpClientMap.put(httpClientKey, mAsyncHttpClient);
        return mAsyncHttpClient;

    }

    /***
     * 移除一个httpClient
     *
     * @param httpClientKey
     */

    public static void removeNewAsyncHttpClient(String httpClientKey) {
        // Removing mainHttpClient makes the key-less get and post return without sending.
        if (httpClientMap.get(httpClientKey) != null) {
            httpClientMap.remove(httpClientKey);
        }
    }

    public static AsyncHttpClientX getNewAsyncHttpClient(String httpClientKey) {
        return httpClientMap.get(httpClientKey);
    }


    /**
     * Copies the current values into a new list, so later map changes do not alter it.
     */
    public static List<AsyncHttpClientX> getAllHttpClient() {
        List<AsyncHttpClientX> temps = new ArrayList<AsyncHttpClientX>();
        temps.addAll(httpClientMap.values());
        return temps;
    }

    /*********************************
     * 为了方便AsyncAPI我们在这里将设置封装
     ***************************************************************************************/

    /**
     * 为主http请求设置Application-ID请求头
     *
     * @param key
     */
    public static void setAppIDHeaderKey(String key) {
        // Only the main entry is touched; entries from createNewAsyncHttpClient keep the header
        // set when they were made.
        mainHttpClient.addHeader(AppIDHeaderKey, key);
    }

    public static void cancelAllRequests() {

    }

    public static void reset() {

    }

    public static void setTimeout(int timeout) {

    }
    //--------------------------------------------------------


}
