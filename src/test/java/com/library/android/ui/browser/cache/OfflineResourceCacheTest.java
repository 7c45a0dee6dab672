/*
 * Follows one cached resource through its life. It is fetched and stored with its ETag and
 * cookies, revalidated with If-None-Match and served from the store on a 304, and served again
 * offline after CacheDbHelper's singleton is closed and cleared. In between, a file is registered
 * by hand as a downloaded resource, both in DownloadDBManager and in the offline index. That file
 * checks revalidation without an ETag, the direct lookups of CDR4WebResourceResponseData,
 * refetching after the file is deleted, and that a truncated body is not returned.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.download.data.DownloadDBManager;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceCacheTest {

    @Test
    public void aResourceIsStoredRevalidatedAndServedOfflineEvenAfterARestart() throws Exception {
        AppPage page = new AppPage();
        WebViewClient engine = shadowOf(page.webView).getWebViewClient();
        MockWebServer server = new MockWebServer();
        // The dispatcher answers 304 only when If-None-Match is "v1". Any other request, the
        // lesson URL included, gets the news body with ETag v1 and two cookies, while /cut drops
        // the connection partway through a 64 KiB body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/cut".equals(request.getPath())) {
                    return new MockResponse().setBody("x".repeat(65536)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return "\"v1\"".equals(request.getHeader("If-None-Match"))
                        ? new MockResponse().setResponseCode(304)
                        : new MockResponse().setHeader("ETag", "\"v1\"").setBody("{\"news\":1}")
                                .addHeader("Set-Cookie", "lang=zh").addHeader("Set-Cookie", "sid=42; Path=/");
            }
        });
        String url = server.url("/news.json").toString();

        WebResourceResponse first = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals(200, first.getStatusCode());
        assertEquals("{\"news\":1}", body(first));
        assertNull(server.takeRequest().getHeader("If-None-Match"));
        // Both Set-Cookie headers are expected to land in the web view's CookieManager, read back
        // as one Cookie string with the Path attribute gone.
        assertEquals("lang=zh; sid=42", CookieManager.getInstance().getCookie(url));

        // On the second request the stored ETag is sent, the server answers 304, and the stored
        // body comes back as a 200.
        WebResourceResponse revalidated = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
        assertEquals(200, revalidated.getStatusCode());
        assertEquals("{\"news\":1}", body(revalidated));

        // A downloaded file whose server sent no ETag: revalidated (empty If-None-Match) and served.
        String lessonUrl = server.url("/lesson.txt").toString();
        // The file holds old while the server answers with the news body, so getting the news body
        // back shows the answer came from the server, not from the file as written.
        File lesson = new File(page.activity.getExternalCacheDir(), "lesson.txt");
        Files.write(lesson.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        DownloadFile record = new DownloadFile();
        record.setTaskId(lessonUrl);
        record.setDownloadURL(lessonUrl);
        record.setTargetPath(lesson.getPath());
        DownloadDBManager.insertDownloadFile(record);
        OfflineRes res = new OfflineRes();
        // Index keys are the URL-encoded address; the value is the file's path, and the type is
        // set to downloadRes.
        res.setKey(URLEncoder.encode(lessonUrl, "UTF-8"));
        res.setVal(lesson.getPath());
        res.setType("downloadRes");
        CacheDbHelper.getInstance(page.activity).insertResToMap(res);
        // Cookies are cleared first, so the check below shows the lesson fetch set them again.
        CookieManager.getInstance().removeAllCookies(null);
        WebResourceResponse lessonServed = engine.shouldInterceptRequest(page.webView, new EngineRequest(lessonUrl));
        assertEquals("{\"news\":1}", body(lessonServed));
        // With no ETag on record the header is sent empty rather than left out.
        assertEquals("", server.takeRequest().getHeader("If-None-Match"));
        assertEquals("lang=zh; sid=42", CookieManager.getInstance().getCookie(url));
        // The stream lookup of the same record, before it had an ETag.
        record.setETag(null);
        InputStream lessonData = CDR4WebResourceResponseData.getCacheFileResponseData(new EngineRequest(lessonUrl), record, res);
        assertEquals("{\"news\":1}", new String(lessonData.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("", server.takeRequest().getHeader("If-None-Match"));
        // ...and with no download record, its file gone: fetched into it again.
        lesson.delete();
        lessonData = CDR4WebResourceResponseData.getCacheFileResponseData(new EngineRequest(lessonUrl), null, res);
        assertEquals("{\"news\":1}", new String(lessonData.readAllBytes(), StandardCharsets.UTF_8));
        // A body cut short on the way is not served as the whole resource.
        assertNull(CDR4WebResourceResponseData.getCacheCDRResponseData(new EngineRequest(server.url("/cut").toString()), null));

        // The server is gone with the network; a restart reads the index again from its file.
        server.shutdown();
        // Wi-Fi is reported disconnected after the server is shut down, so the store is the only
        // source left.
        shadowOf((ConnectivityManager) page.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        // Closing the helper and nulling its mInstance static makes the next getInstance build a
        // new one that reads the index from its database file, as a process restart would.
        CacheDbHelper.getInstance(page.activity).close();
        ReflectionHelpers.setStaticField(CacheDbHelper.class, "mInstance", null);
        WebResourceResponse offline = engine.shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals(200, offline.getStatusCode());
        assertEquals("{\"news\":1}", body(offline));
    }

    /**
     * Reads the whole response body as UTF-8; each call drains that response's stream.
     */
    private static String body(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
