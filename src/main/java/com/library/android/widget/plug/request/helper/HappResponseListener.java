/*
 * Callback for response-side byte progress: bytes read, content length, done flag.
 */
package com.library.android.widget.plug.request.helper;

public interface HappResponseListener {
	void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
