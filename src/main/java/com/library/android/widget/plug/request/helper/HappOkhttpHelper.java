/*
 * Runs asynchronous GET and POST calls on OkHttp through a lazily created singleton and reports
 * the outcomes through ResponseCallback. The short overloads fill in nulls and the cached client,
 * then the full overload builds the request: GET appends requestParams to the URL, while POST
 * turns them into a form or multipart body. An option supplies a tag and headers, and the tag is
 * what cancel matches against queued calls. Outcomes are routed through handleResult or
 * handleError on OkHttp's dispatcher thread.
 */
package com.library.android.widget.plug.request.helper;

import android.content.Context;
import android.os.Handler;

import com.library.android.widget.plug.request.XWebUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class HappOkhttpHelper implements HappRequestHelper {

	// 各个页面可以全局唯一 一个Handler
	public static Handler mHandler = new Handler();
	/**
	 * Static client shared by all callers; it is filled by init or by the first getClient call,
	 * and it is the client whose queue cancel searches.
	 */
	private static OkHttpClient client;
	private static volatile HappOkhttpHelper instance = null;
	private Context mContext;

	private HappOkhttpHelper() {
		
	}
	
	/**
	 * Double-checked locking; the volatile field lets a thread that skips the lock still see a
	 * fully built helper.
	 */
	public static HappOkhttpHelper getInstance() {

		if (instance == null) {
			synchronized (HappOkhttpHelper.class) {
				if (instance == null) {
					instance = new HappOkhttpHelper();
				}
			}
		}

		return instance;
	}
	
	@Override
	public void init(Context context) {
		// Holding the application context keeps a shorter-lived context, such as an Activity, from
		// being kept alive; the call also primes the client.
		mContext = context.getApplicationContext();
		client = getClient();
	}

	/**
	 * Caches the RequestHelper client once; a later destroyRequestClient does not clear this copy.
	 */
	public OkHttpClient getClient() {
		if (client == null) {
			client = RequestHelper.getRequestClient();
		}
		return client;
	}

	/**
	 * Get异步，只带callback
	 * 
	 * @param url
	 * @param callback
	 */
	@Override
	public void doAsyncGet(String url, ResponseCallback callback) {
		doAsyncGet(url, null, null, callback);
	}

	/**
	 * Get异步，带requestParams的callback
	 * 
	 * @param url
	 * @param requestParams
	 * @param callback
	 */
	@Override
	public void doAsyncGet(String url, HappRequestParams requestParams, ResponseCallback callback) {
		doAsyncGet(url, requestParams, null, callback);
	}

	/**
	 * Get异步，带requestParams、networkOption的callback
	 * 
	 * @param url
	 * @param requestParams
	 * @param networkOption
	 * @param callback
	 */
	@Override
	public void doAsyncGet(String url, HappRequestParams requestParams, HappOkhttpOption networkOption,
			final ResponseCallback callback) {
		// The cached client is chosen here, so only callers of the client-taking overload can
		// supply a different one.
		doAsyncGet(getClient(), url, requestParams, networkOption, callback);
	}

	@Override
	public void doAsyncGet(OkHttpClient client, String url, HappRequestParams requestParams,
			HappOkhttpOption networkOption, final ResponseCallback callback) {

		// Parameters are appended before the tag and cookie lookup, so both use the full URL; a
		// URL that already holds ? gets & plus the params string instead of ?.
		url = HappNetUtils.appendUrl(url, requestParams);
		// From here on networkOption is never null, which getTag and configHeaders rely on.
		networkOption = HappNetUtils.checkNetworkOption(url, networkOption);

		Request.Builder requestBuilder = new Request.Builder().url(url).tag(networkOption.getTag());
		requestBuilder = configHeaders(url, requestBuilder, networkOption);

		Request request = requestBuilder.build();

		// The reassignment replaces the local parameter, not the shared field, so the
		// progress-wrapped client returned for this callback serves this call only.
		client = HappProgressHelper.addProgressResponseListener(client, callback);

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, final IOException e) {

				// OkHttp reports a cancelled call as a failure; checking isCanceled sends it to
				// onCancel instead of onFailure.
				if (call.isCanceled()) {
					callback.onCancel();
				} else {
					handleError(e, callback);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				handleResult(response, callback);
			}
		});

	}

	/**
	 * Post异步，只有request参数、callback
	 * 
	 * @param url
	 * @param requestParams
	 * @param callback
	 */
	@Override
	public void doAsyncPost(String url, HappRequestParams requestParams, ResponseCallback callback) {
		doAsyncPost(url, requestParams, null, callback);
	}

	@Override
	public void doAsyncPost(String url, HappRequestParams requestParams, HappOkhttpOption networkOption,
			ResponseCallback callback) {
		doAsyncPost(getClient(), url, requestParams, networkOption, callback);
	}

	@Override
	public void doAsyncPost(OkHttpClient client, String url, HappRequestParams requestParams,
			HappOkhttpOption networkOption, final ResponseCallback callback) {

		// 检查 networkOption
		networkOption = HappNetUtils.checkNetworkOption(url, networkOption);

		// Unlike GET, parameters go into the body and the URL is used as given; requestParams must
		// be non-null because configPostParam reads it directly.
		RequestBody postRequestBody = configPostParam(requestParams);
		postRequestBody = HappProgressHelper.addProgressRequestListener(postRequestBody, callback);

		// 初始化headers
		Request.Builder requestBuilder = new Request.Builder().url(url).post(postRequestBody).tag(networkOption.getTag());
		requestBuilder = configHeaders(url, requestBuilder, networkOption);

		Request request = requestBuilder.build();

		client = HappProgressHelper.addProgressResponseListener(client, callback);

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, final IOException e) {
				if (call.isCanceled()) {
					callback.onCancel();
				} else {
					handleError(e, callback);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				handleResult(response, callback);
			}
		});
	}

	private RequestBody configPostParam(HappRequestParams requestParams) {
		RequestBody postRequestBody = null;
		// hasObject selects multipart, in which each file becomes an octet-stream part and each
		// plain param a form-data part; otherwise only the params go into a URL-encoded form body.
		if (requestParams.hasObject()) {
			List<HappNameValuePair> fileList = requestParams.getFiles();
			MultipartBody.Builder requestBuilderHasFile = new MultipartBody.Builder().setType(MultipartBody.FORM);

			for (HappNameValuePair nameValuePair : fileList) {
				// Every value in getFiles is cast to File, so file entries must hold File values.
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), (File) nameValuePair.getValue());
				
				String fileName = ((File) nameValuePair.getValue()).getName();
				// Blank names fall back to filename.happ; names are then URL-encoded as UTF-8, so
				// non-ASCII characters become %XX escapes and a space becomes +.
				if (StringUtils.isBlank(fileName)) {
					fileName = "filename.happ";
				}
				
				try {
					fileName = URLEncoder.encode(fileName, "UTF-8");
				} catch (Exception e) {
					fileName = "filename.happ";
				}
				requestBuilderHasFile.addFormDataPart(nameValuePair.getName(), fileName, fileBody);
				
			}
			List<HappNameValuePair> paramList = requestParams.getUrlParams();
			for (HappNameValuePair nameValuePair : paramList) {
				// Values are sent through toString, so each param value must be non-null.
				requestBuilderHasFile.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue().toString());
			}

			postRequestBody = requestBuilderHasFile.build();

		} else {
			List<HappNameValuePair> paramList = requestParams.getUrlParams();
			FormBody.Builder builder = new FormBody.Builder();
			for (HappNameValuePair nameValuePair : paramList) {
				builder.add(nameValuePair.getName(), nameValuePair.getValue().toString());
			}
			postRequestBody = builder.build();

		}
		return postRequestBody;
	}

	private Request.Builder configHeaders(String url, Request.Builder requestBuilder, HappOkhttpOption networkOption) {
		Map<String, String> headersMap = networkOption.getHeaders();
		// The WebView cookie is added only when the option carries at least one header, so an
		// option with an empty or null header map sends no Cookie header.
		if (headersMap != null && headersMap.size() != 0) {

			Iterator<Map.Entry<String, String>> iterator = headersMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				requestBuilder.addHeader(entry.getKey(), entry.getValue());
			}

			// attach the WebView cookies for this url, if any
			String ref = XWebUtils.getCookiesFromWebviewByUrl(url);
			if (StringUtils.isNotBlank(ref)) {
				requestBuilder.addHeader("Cookie", ref);
			}
		}

		return requestBuilder;
	}

	private void handleResult(Response response, ResponseCallback callback) throws IOException {
		if (response.isSuccessful()) {
			if (callback != null) {
				// isBais selects the InputStream overload instead of reading the whole body into a
				// String.
				if (callback.isBais()) {
					// It should be closed manually after consuming
					callback.onSuccess(response.code(), response.headers(), response.body().byteStream());
				} else {
					callback.onSuccess(response.code(), response.headers(), response.body().string());
				}
			}
		} else {
			if (callback != null) {
				// Non-2xx statuses still read the body as text, and they pass a wrapper with no
				// cause, which sets them apart from transport errors in handleError.
				callback.onFailure(response.code(), response.headers(), response.body().string(), new HappOkhttpException());
			}
		}
		// onFinish follows both success and HTTP failure, but transport errors and cancellations
		// never reach it.
		if (callback != null) {
			callback.onFinish();
		}
	}

	private void handleError(IOException e, ResponseCallback callback) {
		if (callback != null) {
			// Transport errors go to the single-argument onFailure with the IOException as the
			// cause, since no status or headers exist on this path.
			HappOkhttpException happOkhttpException = new HappOkhttpException();
			happOkhttpException.e = e;
			callback.onFailure(happOkhttpException);
		}
	}

	@Override
	public void cancel(String tag) {
		if (client == null) {
			return;
		} else {
			// Only calls still waiting in the shared client's dispatcher queue are cancelled;
			// running calls are left alone. Tags are compared with equals against the option's
			// tag.
			for (Call call : client.dispatcher().queuedCalls()) {
				if (call.request().tag().equals(tag)) {
					call.cancel();
				}
			}
		}
	}
	
}
