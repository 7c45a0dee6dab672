/*
 * Callback for request-side byte progress, with running count, total and done flag.
 */
package com.library.android.widget.plug.request.helper;

public interface HappRequestListener {
	void onRequestProgress(long currentBytesCount, long totalBytesCount, boolean done);
}
