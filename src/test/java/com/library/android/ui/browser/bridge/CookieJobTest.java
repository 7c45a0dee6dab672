package com.library.android.ui.browser.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.library.android.ui.utils.XWebUtils;
import com.library.android.widget.AppPage;
import com.library.android.widget.browser.bridge.RequestJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CookieJobTest {

    /**
     * The app's HTTP client sends the cookies the web engine keeps for the address; after
     * clearAllCookie it sends none.
     */
    @Test
    public void requestsCarryTheEnginesCookiesUntilThePageClearsThem() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        RequestJsBridge requestApp = (RequestJsBridge) page.bridge("RequestApp");
        MockWebServer server = new MockWebServer();
        // A fixed loopback address keeps the host in server.url the same for setting cookies and
        // for sending requests.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String request = "{\"type\":\"1\",\"url\":\"" + server.url("/profile") + "\",\"success\":\"onData\",\"error\":\"onFail\"}";
        // The page's server has set a cookie, which the engine keeps.
        CookieManager.getInstance().setCookie(server.url("/").toString(), "token=abc");

        // From here on, the app's client sends the cookies the engine keeps for this address.
        hostApp.setCookieForNative(server.url("/").toString());
        server.enqueue(new MockResponse().setBody("{}"));
        requestApp.doRequest(request);
        page.await("onData(");
        assertEquals("token=abc", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Cookie"));

        hostApp.clearAllCookie("");
        server.enqueue(new MockResponse().setBody("{}"));
        requestApp.doRequest(request);
        page.await("onData(");
        // After clearAllCookie the Cookie header is absent, not empty.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS).getHeader("Cookie"));

        // Clearing them behind a progress dialog on the screen's main thread: the dialog closes
        // when they are gone, and the thread is not held two seconds.
        CookieManager.getInstance().setCookie(server.url("/").toString(), "token=abc");
        // removeCookie shows a progress dialog, and it is closed once the cookies are gone.
        XWebUtils.removeCookie(page.activity);
        assertNull(CookieManager.getInstance().getCookie(server.url("/").toString()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second call finds no cookies and must return within a second, so the main thread
        // does not wait out two seconds.
        long start = System.nanoTime();
        XWebUtils.removeCookie(page.activity);
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
        server.shutdown();
    }
}
