package com.zennotec.commonapp.host;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the host (see AppHost), used by the tests too: a request the web engine makes for one
 * resource of the page (not its main frame), as handed to WebViewClient.shouldInterceptRequest.
 */
public final class EngineRequest implements WebResourceRequest {

    private final String method;
    private final Uri url;
    private final Map<String, String> headers;

    /** A GET without extra request headers. */
    public EngineRequest(String url) {
        this("GET", url, Collections.emptyMap());
    }

    public EngineRequest(String method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = Uri.parse(url);
        this.headers = headers;
    }

    @Override
    public Uri getUrl() {
        return url;
    }

    @Override
    public boolean isForMainFrame() {
        return false;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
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
