/*
 * Lets bridges send an asynchronous HTTP GET or POST built from a URL, a method, optional headers
 * and a JSON body, and delivers the outcome only to the supplied ResponseCallback. A client named
 * mainHttpClient is taken from AsyncHttpHelper and the headers are added to it. The JSON data is
 * flattened into string parameters, and the call is handed to the shared HappOkhttpHelper together
 * with the client's built options.
 */
package com.library.android.widget.browser.bridge;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.http.asynchttp.AsyncHttpClientX;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper.HttpMethod;
import com.library.android.widget.plug.request.helper.HappOkhttpHelper;
import com.library.android.widget.plug.request.helper.HappRequestParams;
import com.library.android.widget.plug.request.helper.ResponseCallback;

/**
 * 请求网络桥接器
 */
public abstract class RequestBridge extends XBridge {
    
    //请求网络
    public static final int HAPP_REQUEST_HTTP = 1;
    
    public RequestBridge(XContainer container) {
        super(container);
    }
    
    /**
     * 只进行网络请求，不执行操作
     * @param url 服务器地址
     * @param method 请求方法，使用HttpMethod的Get或Post
     * @param timeout 超时时间
     * @param data 请求参数
     * @param callback 请求回调，自己实现
     */
    public void justRequest(String url, HttpMethod method, int timeout, JSONObject data, final ResponseCallback callback){
        // Passes a null header, which the full overload treats the same as having no headers.
        justRequest(url, method, null, timeout, data, callback);
    }
    
    /**
     * 只进行网络请求，不执行操作
     * @param url 服务器地址
     * @param method 请求方法，使用HttpMethod的Get或Post
     * @param header 头部
     * @param timeout 超时时间
     * @param data 请求参数
     * @param callback 请求回调，自己实现
     */
    @Deprecated
    public void justRequest(String url, HttpMethod method, JSONObject header, int timeout, JSONObject data, final ResponseCallback callback){
        AsyncHttpClientX asyncHttpClientX = AsyncHttpHelper.getNewAsyncHttpClient("mainHttpClient");
        // Header values are read with getString, so numbers or nested objects are sent in their
        // string form.
        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {
                asyncHttpClientX.addHeader(key, header.getString(key));
            }
        }
        // Any method other than Post or Get, including null, sends nothing, and the callback is
        // never invoked.
        if (method == HttpMethod.Post) {
            HappOkhttpHelper.getInstance().doAsyncPost(asyncHttpClientX.okHttpClient, url, parseParams(data),
                asyncHttpClientX.happOkhttpOptionBuilder.build(), callback);
        } else if (method == HttpMethod.Get) {
            HappOkhttpHelper.getInstance().doAsyncGet(asyncHttpClientX.okHttpClient, url, parseParams(data),
                asyncHttpClientX.happOkhttpOptionBuilder.build(), callback);
        }
    }

    /**
     * Converts only top-level keys into string parameters, and null data gives an empty parameter
     * set. For example, {"a":1,"b":"x"} becomes a=1 and b=x.
     */
    private HappRequestParams parseParams(JSONObject data) {
        HappRequestParams happRequestParams = new HappRequestParams();
        if (data == null) {
            return happRequestParams;
        }
        for (String key : data.keySet()) {
            happRequestParams.put(key, data.getString(key));
        }
        return happRequestParams;
    }

}
