/*
 * Exercises the bridge's two key-value stores. memcachePut/Get and diskcachePut/Get answer the
 * page through jsCallback with the value quoted, or with only true for a key never stored. A
 * second screen opened through openNativeActivity has its own HostApp bridge yet reads both
 * values. After LocalCacheDbHelper's singleton is closed and cleared, the disk value is still read
 * back.
 */
package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.cache.db.LocalCacheDbHelper;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    @Test
    public void memoryAndDiskValuesReachTheNextScreenAndTheDiskOnesARestart() {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        // Each get answers through a page callback posted to the main looper, so the looper is
        // idled before every check of the last script.
        hostApp.memcachePut("{\"key\":\"user\",\"value\":\"alice\"}");
        hostApp.memcacheGet("{\"key\":\"user\",\"jsCallback\":\"onMem\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onMem('alice',true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        hostApp.diskcachePut("{\"key\":\"token\",\"value\":\"t-42\"}");
        hostApp.diskcacheGet("{\"key\":\"token\",\"jsCallback\":\"onDisk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onDisk('t-42',true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        // A key never stored answers the page with an empty value, in memory and on disk.
        hostApp.memcacheGet("{\"key\":\"missing\",\"jsCallback\":\"onMem\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onMem(true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        hostApp.diskcacheGet("{\"key\":\"missing\",\"jsCallback\":\"onDisk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onDisk(true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // A new screen reads both.
        hostApp.openNativeActivity("{\"activity\":\"router_js_linear\",\"params\":\"{\\\"url\\\":\\\"http://127.0.0.1/next\\\"}\"}");
        // Robolectric only records the started intent, so the test builds and sets up
        // JsLinearActivity from it.
        Intent started = shadowOf(page.app).getNextStartedActivity();
        JsLinearActivity next = Robolectric.buildActivity(JsLinearActivity.class, started).setup().get();
        WebView nextPage = (WebView) next.getXEngine();
        // The second screen registers its own HostApp interface on its own web view, so the values
        // read below cross screens rather than staying in one bridge object.
        UIJsBridge nextHostApp = (UIJsBridge) shadowOf(nextPage).getJavascriptInterface("HostApp");
        // memcacheDirectGet and diskcacheDirectGet return the value to Java at once, with no page
        // callback or looper idle.
        assertEquals("alice", nextHostApp.memcacheDirectGet("user"));
        nextHostApp.diskcacheGet("{\"key\":\"token\",\"jsCallback\":\"onDisk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onDisk('t-42',true)", shadowOf(nextPage).getLastEvaluatedJavascript());

        // A restart opens the store again from its file.
        LocalCacheDbHelper.getInstance(next).close();
        ReflectionHelpers.setStaticField(LocalCacheDbHelper.class, "mInstance", null);
        assertEquals("t-42", nextHostApp.diskcacheDirectGet("token"));
    }
}
