package com.zennotec.commonapp.host;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the host (see AppHost), used by the tests too: a request the web engine makes, for one
 * resource of the page as handed to WebViewClient.shouldInterceptRequest, or for the page's main
 * frame ({@link #mainFrame}).
 */
public final class EngineRequest implements WebResourceRequest {

    private final String method;
    private final Uri url;
    private final Map<String, String> headers;
    /**
     * Only mainFrame() sets these two flags. Both constructors leave them false.
     */
    private boolean mainFrame;
    private boolean gesture;

    /** A GET without extra request headers. */
    public EngineRequest(String url) {
        this("GET", url, Collections.emptyMap());
    }

    public EngineRequest(String method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = Uri.parse(url);
        // The map is kept as given and returned as is. The one-argument constructor gives the
        // immutable empty map.
        this.headers = headers;
    }

    /** The page itself, loaded by the user's gesture (a link followed) or not. */
    public static EngineRequest mainFrame(String url, boolean gesture) {
        // String.valueOf turns a null url into the text "null", so Uri.parse never gets null.
        EngineRequest request = new EngineRequest(String.valueOf(url));
        request.mainFrame = true;
        request.gesture = gesture;
        return request;
    }

    @Override
    public Uri getUrl() {
        return url;
    }

    @Override
    public boolean isForMainFrame() {
        return mainFrame;
    }

    @Override
    public boolean isRedirect() {
        // Every request here is a first request, never one that follows a redirect.
        return false;
    }

    @Override
    public boolean hasGesture() {
        return gesture;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
