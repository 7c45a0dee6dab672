/*
 * Helpers for WebView-backed requests: guessing a MIME type from a URL's file extension, reading
 * the cookies that the WebView CookieManager holds for a URL, and extracting a URL's host.
 * HappOkhttpHelper uses the cookie lookup when it builds request headers.
 */
package com.library.android.widget.plug.request;

import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.library.android.widget.utils.log.WidgetLogger;

import java.net.MalformedURLException;
import java.net.URL;

public class XWebUtils {

	/**
	 * Extension matching ignores case; a non-null extension not listed here is looked up in
	 * MimeTypeMap, and one it does not know either falls back to text/html.
	 */
	public static String getMimeType(String mCurrentUrl) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(mCurrentUrl);
		String mimeType;
		if (extension != null) {
			// Listed extensions return a fixed type before the system table is consulted; jpg,
			// jpeg and jpe all give image/jpeg, and html and happ both give text/html.
			if (extension.equalsIgnoreCase("js"))
				return "text/javascript";
			else if (extension.equalsIgnoreCase("css"))
				return "text/css";
			else if (extension.equalsIgnoreCase("woff"))
				return "application/font-woff";
			else if (extension.equalsIgnoreCase("woff2"))
				return "application/font-woff2";
			else if (extension.equalsIgnoreCase("ttf"))
				return "application/x-font-ttf";
			else if (extension.equalsIgnoreCase("eot"))
				return "application/vnd.ms-fontobject";
			else if (extension.equalsIgnoreCase("svg"))
				return "image/svg+xml";
			else if (extension.equalsIgnoreCase("jpg"))
				return "image/jpeg";
			else if (extension.equalsIgnoreCase("jpeg"))
				return "image/jpeg";
			else if (extension.equalsIgnoreCase("jpe"))
				return "image/jpeg";
			else if (extension.equalsIgnoreCase("ico"))
				return "image/x-icon";
			else if (extension.equalsIgnoreCase("bmp"))
				return "image/bmp";
			else if (extension.equalsIgnoreCase("gif"))
				return "image/gif";
			else if (extension.equalsIgnoreCase("zip"))
				return "application/zip";
			else if (extension.equalsIgnoreCase("html"))
				return "text/html";
			else if (extension.equalsIgnoreCase("happ"))
				return "text/html";
			// 列表外的扩展名查系统表，查不到的（如没有扩展名的页面地址）按 text/html
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			return mimeType == null ? "text/html" : mimeType;
		} else {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			return mimeType;
		}

	}
	
    /**
     * Returns the CookieManager entry for the URL as one header-style string, which
     * HappOkhttpHelper sends as the Cookie header.
     */
    public static String getCookiesFromWebviewByUrl(String url) {
		return CookieManager.getInstance().getCookie(url);
	}
	
	public static String getDomain(String url) {
		
		URL parsedUrl = null;
		try {
			// A malformed URL, such as a string with no scheme, is logged and yields null instead
			// of throwing.
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			WidgetLogger.e("getDomain", e);
		}
		
		return parsedUrl == null ? null : parsedUrl.getHost();
	}
}
