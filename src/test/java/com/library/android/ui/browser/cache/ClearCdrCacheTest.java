/*
 * Checks that nativeDoDelCdrCacheDir empties the response cache. A first request stores the
 * server's body with ETag v1, and the clear is confirmed to the page through its jsCallback. The
 * next request then goes out with no If-None-Match header and is served the second queued body.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClearCdrCacheTest {

    @Test
    public void afterClearingTheNextRequestIsFetchedAgainInFull() throws Exception {
        AppPage page = new AppPage();
        WebViewClient engine = shadowOf(page.webView).getWebViewClient();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order, so the first request gets old with v1 and the one
        // after the clear gets new with v2.
        server.enqueue(new MockResponse().setHeader("ETag", "\"v1\"").setBody("old"));
        server.enqueue(new MockResponse().setHeader("ETag", "\"v2\"").setBody("new"));
        String url = server.url("/news.json").toString();
        engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        // Taking the first recorded request off the queue makes the next takeRequest return the
        // request sent after the clear.
        server.takeRequest();

        hostApp.nativeDoDelCdrCacheDir("{\"jsCallback\":\"onCleared\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCleared({\"isSuccess\":true},true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        WebResourceResponse again = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        // A missing If-None-Match shows the stored ETag went with the cache; a conditional request
        // would have named v1.
        assertNull(server.takeRequest().getHeader("If-None-Match"));
        assertEquals("new", new String(again.getData().readAllBytes(), StandardCharsets.UTF_8));
        server.shutdown();
    }
}
