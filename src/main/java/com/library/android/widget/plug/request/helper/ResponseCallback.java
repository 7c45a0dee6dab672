/*
 * Callback contract for requests: success as a String or an InputStream depending on isBais,
 * failure with or without an HTTP status, cancel and finish, plus inherited progress hooks.
 */
package com.library.android.widget.plug.request.helper;

import java.io.InputStream;

import okhttp3.Headers;

public abstract interface ResponseCallback extends HappRequestListener, HappResponseListener {

	public void onStart();

	public void onSuccess(int statusCode, Headers headers, String response);

	public void onSuccess(int statusCode, Headers headers, InputStream inputStream);

	public void onProgress(long progress, long max);

	public void onFailure(HappOkhttpException happOkhttpException);

	public void onFinish();

	public void onFailure(int statusCode, Headers headers, String response, HappOkhttpException happOkhttpException);

	public boolean isBais();

	public void onCancel();
}
