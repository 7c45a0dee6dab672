/*
 * Downloads a group of two files through cacheFiles, waits until the page is told the group
 * finished, then calls cacheUpdate with only the first file. The test expects CacheDbHelper's
 * offline index map to keep the first URL's key and lose the second's. It also expects the second
 * file to be deleted from disk and a request for the dropped URL to fall through to the server.
 * Index keys are the URL-encoded download URLs.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A group update takes the files it drops out of the offline index. */
@RunWith(RobolectricTestRunner.class)
public class GroupUpdateIndexTest {

    @Test
    public void aFileDroppedByCacheUpdateLeavesTheIndexAndIsNotWrittenBackIntoTheGroup() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        MockWebServer server = new MockWebServer();
        // Every path is answered with the path itself as the body, so a served response shows
        // which URL it came from, for example /b.txt.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath());
            }
        });
        String a = server.url("/a.txt").toString();
        String b = server.url("/b.txt").toString();
        // fileInfo is a JSON array carried as a string, so each file object inside it has escaped
        // quotes; %s takes the comma-joined file objects.
        String group = "{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p1\",\"totalLength\":1,\"jsCallback\":\"onProgress\","
                + "\"htmlCallback\":\"onResult\",\"fileInfo\":\"[%s]\"}";
        String fileA = "{\\\"fileName\\\":\\\"a\\\",\\\"fileExt\\\":\\\"txt\\\",\\\"downUrl\\\":\\\"" + a + "\\\"}";
        String fileB = "{\\\"fileName\\\":\\\"b\\\",\\\"fileExt\\\":\\\"txt\\\",\\\"downUrl\\\":\\\"" + b + "\\\"}";
        hostApp.cacheFiles(String.format(group, fileA + "," + fileB));
        // The downloads finish asynchronously, so the loop idles the looper every 50 ms until a
        // script containing status 10 reaches the page, giving up after 20 seconds; String.valueOf
        // keeps the check working while no script has run yet.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).contains("\"status\":10"); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This same map object is checked again after the update without being fetched anew, so
        // the assertions below rely on it reflecting later changes.
        Map<String, OfflineRes> index = CacheDbHelper.getInstance(page.activity).getOfflineResMap();
        File groupFileB = new File(index.get(URLEncoder.encode(b, "UTF-8")).getVal());
        assertTrue(groupFileB.exists());

        hostApp.cacheUpdate(String.format(group, fileA));
        // The answer runs on this (the UI) thread at once; the new download's progress comes later.
        assertEquals("onResult({\"success\":true},true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(index.containsKey(URLEncoder.encode(a, "UTF-8")));
        assertFalse(index.containsKey(URLEncoder.encode(b, "UTF-8")));
        // With b out of the index the interceptor fetches it, and the dispatcher's body /b.txt
        // shows it came from the server.
        WebResourceResponse dropped = shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, new EngineRequest(b));
        assertEquals("/b.txt", new String(dropped.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertFalse(groupFileB.exists());
        server.shutdown();
    }
}
