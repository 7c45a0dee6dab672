/*
 * Walks the page's web view client through each routing case of shouldInterceptRequest. Ad scripts
 * get a response with no body. The packaged-asset host is answered from the app's assets with an
 * open CORS header. An unlisted scheme, a range request and a POST each get null, so the web view
 * loads them itself, and the mock server's request count shows none of them reached the network.
 * Last, with Wi-Fi reported disconnected, a URL that was never stored gets a 504 response.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.library.android.widget.AppPage;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

/** Which requests the offline cache answers, and how. */
@RunWith(RobolectricTestRunner.class)
public class CdrRoutingRulesTest {

    @Test
    public void adsAssetsRangesPostsUnlistedAndUnknownOfflineUrls() throws Exception {
        AppPage page = new AppPage();
        WebViewClient engine = shadowOf(page.webView).getWebViewClient();
        MockWebServer server = new MockWebServer();
        // No response is queued on this server, so any fetch the interceptor made would show up in
        // getRequestCount below.
        String url = server.url("/a.js").toString();

        // An ad gets an empty response.
        WebResourceResponse ad = engine.shouldInterceptRequest(page.webView, new EngineRequest("http://pagead2.googlesyndication.com/pagead/show_ads.js"));
        assertNull(ad.getData());
        // The packaged-asset host is served from assets/, with CORS headers; a missing asset is left to the engine.
        WebResourceResponse asset = engine.shouldInterceptRequest(page.webView, new EngineRequest("http://assets.vendor.example/happ/views/error/error.html"));
        assertArrayEquals(page.activity.getAssets().open("happ/views/error/error.html").readAllBytes(), asset.getData().readAllBytes());
        assertEquals("*", asset.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // This path does not exist under assets/, so the interceptor returns null and the engine
        // fetches it.
        assertNull(engine.shouldInterceptRequest(page.webView, new EngineRequest("http://assets.vendor.example/happ/none.js")));
        // The engine fetches these itself: a URL under no listed prefix, a range, a POST.
        assertNull(engine.shouldInterceptRequest(page.webView, new EngineRequest("ftp://127.0.0.1/a.js")));
        // This EngineRequest constructor takes method, URL and headers; a Range header alone is
        // enough to send the request past the cache.
        assertNull(engine.shouldInterceptRequest(page.webView, new EngineRequest("GET", url, Collections.singletonMap("Range", "bytes=0-9"))));
        assertNull(engine.shouldInterceptRequest(page.webView, new EngineRequest("POST", url, Collections.emptyMap())));
        assertEquals(0, server.getRequestCount());

        // Offline, a URL never stored gets 504.
        shadowOf((ConnectivityManager) page.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        // The 504 comes from being offline with nothing stored for this URL; the mock server is
        // still running at this point.
        assertEquals(504, engine.shouldInterceptRequest(page.webView, new EngineRequest(url)).getStatusCode());
        server.shutdown();
    }
}
