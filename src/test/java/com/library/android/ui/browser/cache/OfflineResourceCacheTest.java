package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceCacheTest {

    @Test
    public void aResourceIsStoredRevalidatedAndServedOfflineEvenAfterARestart() throws Exception {
        AppPage page = new AppPage();
        WebViewClient engine = shadowOf(page.webView).getWebViewClient();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "\"v1\"".equals(request.getHeader("If-None-Match"))
                        ? new MockResponse().setResponseCode(304)
                        : new MockResponse().setHeader("ETag", "\"v1\"").setBody("{\"news\":1}");
            }
        });
        String url = server.url("/news.json").toString();

        WebResourceResponse first = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals(200, first.getStatusCode());
        assertEquals("{\"news\":1}", body(first));
        assertNull(server.takeRequest().getHeader("If-None-Match"));

        WebResourceResponse revalidated = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
        assertEquals(200, revalidated.getStatusCode());
        assertEquals("{\"news\":1}", body(revalidated));

        // The server is gone with the network; a restart reads the index again from its file.
        server.shutdown();
        shadowOf((ConnectivityManager) page.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        CacheDbHelper.getInstance(page.activity).close();
        ReflectionHelpers.setStaticField(CacheDbHelper.class, "mInstance", null);
        WebResourceResponse offline = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals(200, offline.getStatusCode());
        assertEquals("{\"news\":1}", body(offline));
    }

    private static String body(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
