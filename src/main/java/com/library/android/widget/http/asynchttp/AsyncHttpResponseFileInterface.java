/*
 * Extends the text callbacks with a plain-string failure hook and a success hook that carries a
 * Bundle.
 */
package com.library.android.widget.http.asynchttp;

import android.os.Bundle;

import okhttp3.Headers;

public interface AsyncHttpResponseFileInterface extends AsyncHttpResponseTextInterface {

    public void onAsyncFailure(int statusCode,
                               Headers headers, String errorResponse);

    public void onAsyncSuccess(Bundle bundle);

}
