/*
 * Contract for an asynchronous HTTP helper: init with a context, GET and POST overloads that
 * differ only in which of params, option and client the caller supplies, and cancel by tag.
 */
package com.library.android.widget.plug.request.helper;

import android.content.Context;

import okhttp3.OkHttpClient;

public interface HappRequestHelper {

	public void init(Context context);
	
	public void doAsyncGet(String url, ResponseCallback callback);

	public void doAsyncGet(String url, HappRequestParams requestParams, ResponseCallback callback);

	public void doAsyncGet(String url, HappRequestParams requestParams, HappOkhttpOption networkOption, ResponseCallback callback);

	public void doAsyncGet(OkHttpClient client, String url, HappRequestParams requestParams, HappOkhttpOption networkOption, ResponseCallback callback);

	public void doAsyncPost(String url, HappRequestParams requestParams, ResponseCallback callback);

	public void doAsyncPost(String url, HappRequestParams requestParams, HappOkhttpOption networkOption, ResponseCallback callback);

	public void doAsyncPost(OkHttpClient client, String url, HappRequestParams requestParams, HappOkhttpOption networkOption, ResponseCallback callback);


	public void cancel(String tag);

}
