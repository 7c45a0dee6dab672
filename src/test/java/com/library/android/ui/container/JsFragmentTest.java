/*
 * Adds JsFragment to a bare FragmentActivity and checks that it loads the URL set before
 * attaching. It also checks that the RequestApp, ExtendApp and HostApp interfaces sit on the
 * fragment's web view. The HostApp bridge is then called as a page would call it, with JSON
 * strings, and each answer is read as the shadow web view's last evaluated script.
 */
package com.library.android.ui.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.model.XFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsFragmentTest {

    @Test
    public void aHeldFragmentLoadsItsFirstUrlAndAnswersItsPagesCalls() {
        // As in the README: a screen of the embedding app holds the fragment.
        FragmentActivity holder = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsFragment fragment = new JsFragment();
        fragment.setFirstLoadUrl("https://example.org/embedded.html");
        // commitNow attaches the fragment at once, so its web view exists and the first URL is
        // loaded by the next line.
        holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView page = fragment.getXEngine();
        assertEquals("https://example.org/embedded.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("RequestApp"));
        assertNotNull(shadowOf(page).getJavascriptInterface("ExtendApp"));
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");
        hostApp.memcachePut("{\"key\":\"embedded\",\"value\":\"yes\"}");
        // A stored key answers onValue with the value and true; the missing key below answers with
        // true alone.
        hostApp.memcacheGet("{\"key\":\"embedded\",\"jsCallback\":\"onValue\"}");
        assertEquals("onValue('yes',true)", shadowOf(page).getLastEvaluatedJavascript());
        hostApp.memcacheGet("{\"key\":\"missing\",\"jsCallback\":\"onValue\"}");
        assertEquals("onValue(true)", shadowOf(page).getLastEvaluatedJavascript());

        // A page that listens for chosen files gets the file's info back.
        hostApp.registNativeDoEventReceiver("{\"type\":\"fileChoose\"}");
        JSONObject params = new JSONObject();
        params.put("fileType", "file/*");
        hostApp.returnFileInfo(new XFile(null, params));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().startsWith("app.responseEventListener('fileChoose'"));
    }
}
