/*
 * Holds one lazily built OkHttp client with 50-second read and write timeouts, a 100-second
 * connect timeout and up to five idle connections kept for one second.
 */
package com.library.android.widget.plug.request.helper;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class RequestHelper {
	
	private static OkHttpClient okHttpClient;
	
	/**
	 * 返回默认连接客户端
	 * @return
	 */
	public static OkHttpClient getRequestClient() {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient.Builder().readTimeout(50, TimeUnit.SECONDS)
					.writeTimeout(50, TimeUnit.SECONDS).connectTimeout(100, TimeUnit.SECONDS)
					.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS)).build();
		}
		return okHttpClient;
	}
	
	public static void destroyRequestClient() {
		okHttpClient = null;
	}

}
