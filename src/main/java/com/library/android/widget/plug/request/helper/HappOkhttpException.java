/*
 * Carries an optional cause to failure callbacks; it is not a Throwable.
 */
package com.library.android.widget.plug.request.helper;

public class HappOkhttpException {
	
	public HappOkhttpException() {
	}

	public HappOkhttpException(Exception e) {
		this.e = e;
	}

	public Exception e;
}
