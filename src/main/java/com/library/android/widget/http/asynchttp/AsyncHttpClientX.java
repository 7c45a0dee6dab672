/*
 * Pairs an OkHttp client taken from HappOkhttpHelper with a header builder, and headers added here
 * feed the options that AsyncHttpHelper builds for this entry's requests. The constructor ignores
 * its arguments.
 */
package com.library.android.widget.http.asynchttp;

import com.library.android.widget.plug.request.helper.HappOkhttpHelper;
import com.library.android.widget.plug.request.helper.HappOkhttpOption;

import okhttp3.OkHttpClient;

/**
 * 这个是异步请求， 为了引用新的请求框架封装一个类似的类，用来存储所有的请求头
 */
public class AsyncHttpClientX {

    public OkHttpClient okHttpClient = (OkHttpClient) HappOkhttpHelper.getInstance().getClient().clone();// 复制的请求客户端
    public HappOkhttpOption.Builder happOkhttpOptionBuilder = new HappOkhttpOption.Builder();//用来保存请求头信息

    public AsyncHttpClientX(boolean useWildcard, int httpPort, int httpsPort) {
        // 参数未使用
    }

    public void addHeader(String key, String value) {
        happOkhttpOptionBuilder.addHeaders(key, value);
    }

}
