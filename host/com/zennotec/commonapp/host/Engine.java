package com.zennotec.commonapp.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the host (see AppHost), used by a test too: the web engine's side of a WebView. It
 * keeps every script the app gives the page ({@code evaluateJavascript}, or a {@code javascript:}
 * URL loaded) in order, and takes the frame the WebView's layout gives it, as an engine does.
 */
@Implements(WebView.class)
public class Engine extends ShadowWebView {

    @RealObject
    private WebView view;
    private final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        keep(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected void loadUrl(String url) {
        // Only javascript: URLs are kept as scripts. A null url is passed on without being kept.
        if (url != null && url.startsWith("javascript:")) {
            keep(url);
        }
        super.loadUrl(url);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Runs the real View setFrame, so the WebView takes the bounds its layout gives it, as an
        // engine does.
        return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    /**
     * keep and takeScripts share one lock, so a script added during a take is returned once, never
     * lost or repeated.
     */
    private synchronized void keep(String script) {
        scripts.add(script);
    }

    /** The scripts given to the page since the last call, in order. */
    public synchronized List<String> takeScripts() {
        // Copy then clear, so each script is taken exactly once.
        List<String> taken = new ArrayList<>(scripts);
        scripts.clear();
        return taken;
    }
}
