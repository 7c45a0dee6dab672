/*
 * Reports upload and download progress by wrapping OkHttp bodies in counting sinks and sources. A
 * request body is wrapped directly, so each chunk written to the network adds to a running total
 * passed to the listener. For responses, a network interceptor on a copied client swaps each body
 * for one whose source counts bytes as they are read. Progress moves only as bytes really move, so
 * a response body that is never read reports nothing.
 */
package com.library.android.widget.plug.request.helper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 上传、下载进度：包装请求体和响应体，按实际读写的字节数回调监听
 */
public class HappProgressHelper {

	/**
	 * Returns a copy of the client (same dispatcher and pool) whose responses report read
	 * progress to the listener; the given client is left unchanged.
	 */
	public static OkHttpClient addProgressResponseListener(OkHttpClient client, final HappResponseListener listener) {
		// With no listener, the same client comes back with no interceptor added.
		if (listener == null) {
			return client;
		}
		return client.newBuilder().addNetworkInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Response response = chain.proceed(chain.request());
				return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
			}
		}).build();
	}

	/**
	 * Wraps the body so that writing it reports the bytes sent to the listener.
	 */
	public static RequestBody addProgressRequestListener(RequestBody requestBody, HappRequestListener listener) {
		if (listener == null) {
			return requestBody;
		}
		return new ProgressRequestBody(requestBody, listener);
	}

	private static class ProgressRequestBody extends RequestBody {

		private final RequestBody requestBody;
		private final HappRequestListener listener;

		ProgressRequestBody(RequestBody requestBody, HappRequestListener listener) {
			this.requestBody = requestBody;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return requestBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return requestBody.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// Length is read once. With 1000 bytes written as 400, 400 and 200, the listener gets
			// (400,1000,false), (800,1000,false) and (1000,1000,true); with an unknown length of
			// -1 the done flag never turns true.
			final long contentLength = contentLength();
			BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
				private long bytesWritten = 0L;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					bytesWritten += byteCount;
					listener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
				}
			});
			// The body writes through the counting wrapper, not straight to sink.
			requestBody.writeTo(countingSink);
			// 把缓冲的字节写到下层 sink
			countingSink.flush();
		}
	}

	private static class ProgressResponseBody extends ResponseBody {

		private final ResponseBody responseBody;
		private final HappResponseListener listener;
		/**
		 * Built once so repeated source() calls share one buffer and one byte counter.
		 */
		private BufferedSource bufferedSource;

		ProgressResponseBody(ResponseBody responseBody, HappResponseListener listener) {
			this.responseBody = responseBody;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() {
			if (bufferedSource == null) {
				bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
					private long totalBytesRead = 0L;

					@Override
					public long read(Buffer sink, long byteCount) throws IOException {
						long bytesRead = super.read(sink, byteCount);
						// -1 means the body is fully read
						totalBytesRead += bytesRead != -1 ? bytesRead : 0;
						// Also called for the final -1 read, so a 500-byte body read as 300 then
						// 200 ends with (500,500,true) after two calls with false.
						listener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
						return bytesRead;
					}
				});
			}
			return bufferedSource;
		}
	}

}
