/*
 * Checks that data the page stores through the bridge's cacheUrl under a URL is what the web view
 * client's request interception serves for that URL once the device is offline. Two stores under
 * one key run first and the main looper is drained so the page's callback is evaluated; then Wi-Fi
 * is reported disconnected and the request goes through shouldInterceptRequest.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.host.EngineRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CacheUrlTest {

    @Test
    public void theEngineGetsWhatThePageStoredLastForThatUrl() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        String url = "http://127.0.0.1:1/api/inbox";

        // The argument is JSON whose value object carries headers and data as JSON-encoded
        // strings, hence the doubled escapes; htmlCallback names the page function that receives
        // the result.
        hostApp.cacheUrl("{\"key\":\"" + url + "\",\"value\":{\"headers\":\"{}\",\"data\":\"{\\\"unread\\\":3}\"},\"htmlCallback\":\"onCached\"}");
        // Storing again under the same URL replaces the data.
        hostApp.cacheUrl("{\"key\":\"" + url + "\",\"value\":{\"headers\":\"{}\",\"data\":\"{\\\"unread\\\":4}\"},\"htmlCallback\":\"onCached\"}");
        // The callback to the page is posted to the main looper, so it has to be idled before the
        // last evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCached({\"success\":true},true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // With Wi-Fi reported disconnected the test expects the second stored value, 4 rather than
        // 3, to come back with status 200.
        shadowOf((ConnectivityManager) page.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        WebResourceResponse served = shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, new EngineRequest(url));
        assertEquals(200, served.getStatusCode());
        assertEquals("{\"unread\":4}", new String(served.getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
