/*
 * Opens the status-bar screen through the main screen's HostApp bridge and checks its layout: the
 * page loads in the WebView, the status bar is black, the action bar is hidden and a DrawerLayout
 * is the root of the content view.
 */
package com.library.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsStatusBarScreenTest {

    @Test
    public void theStatusBarScreenShowsItsPageInADrawerUnderABlackStatusBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        UIJsBridge hostApp = (UIJsBridge) shadowOf(main.getXEngine()).getJavascriptInterface("HostApp");
        // The router_js_status_bar key routes to JsStatusBarActivity, and the URL travels inside
        // params as an escaped JSON string.
        hostApp.openNativeActivity("{\"activity\":\"router_js_status_bar\","
                + "\"params\":\"{\\\"url\\\":\\\"https://example.org/drawer.html\\\"}\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JsStatusBarActivity screen = Robolectric.buildActivity(JsStatusBarActivity.class, started).setup().get();

        assertEquals("https://example.org/drawer.html", shadowOf(screen.getXEngine()).getLastLoadedUrl());
        assertEquals(Color.BLACK, screen.getWindow().getStatusBarColor());
        assertEquals(View.GONE, screen.getWidgetActionBarView().getView().getVisibility());
        // android.R.id.content is the window's content frame, so its first child is the root of
        // the layout the screen set.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof DrawerLayout);
    }
}
