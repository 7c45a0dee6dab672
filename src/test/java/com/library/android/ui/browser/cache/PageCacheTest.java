package com.library.android.ui.browser.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.cache.db.LocalCacheDbHelper;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    @Test
    public void memoryAndDiskValuesReachTheNextScreenAndTheDiskOnesARestart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        WebView page = (WebView) main.getXEngine();
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");

        hostApp.memcachePut("{\"key\":\"user\",\"value\":\"alice\"}");
        hostApp.memcacheGet("{\"key\":\"user\",\"jsCallback\":\"onMem\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onMem('alice',true)", shadowOf(page).getLastEvaluatedJavascript());
        hostApp.diskcachePut("{\"key\":\"token\",\"value\":\"t-42\"}");
        hostApp.diskcacheGet("{\"key\":\"token\",\"jsCallback\":\"onDisk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onDisk('t-42',true)", shadowOf(page).getLastEvaluatedJavascript());
        // A key never stored answers the page with an empty value.
        hostApp.diskcacheGet("{\"key\":\"missing\",\"jsCallback\":\"onDisk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onDisk(true)", shadowOf(page).getLastEvaluatedJavascript());

        // A new screen reads both.
        hostApp.openNativeActivity("{\"activity\":\"router_js_linear\",\"params\":\"{\\\"url\\\":\\\"http://127.0.0.1/next\\\"}\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JsLinearActivity next = Robolectric.buildActivity(JsLinearActivity.class, started).setup().get();
        WebView nextPage = (WebView) next.getXEngine();
        UIJsBridge nextHostApp = (UIJsBridge) shadowOf(nextPage).getJavascriptInterface("HostApp");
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
