package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.EngineRequest;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClearCdrCacheTest {

    @Test
    public void afterClearingTheNextRequestIsFetchedAgainInFull() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        WebView page = (WebView) main.getXEngine();
        WebViewClient engine = shadowOf(page).getWebViewClient();
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("ETag", "\"v1\"").setBody("old"));
        server.enqueue(new MockResponse().setHeader("ETag", "\"v2\"").setBody("new"));
        String url = server.url("/news.json").toString();
        engine.shouldInterceptRequest(page, new EngineRequest(url));
        server.takeRequest();

        hostApp.nativeDoDelCdrCacheDir("{\"jsCallback\":\"onCleared\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onCleared({\"isSuccess\":true},true)", shadowOf(page).getLastEvaluatedJavascript());

        WebResourceResponse again = engine.shouldInterceptRequest(page, new EngineRequest(url));
        assertNull(server.takeRequest().getHeader("If-None-Match"));
        assertEquals("new", new String(again.getData().readAllBytes(), StandardCharsets.UTF_8));
        server.shutdown();
    }
}
