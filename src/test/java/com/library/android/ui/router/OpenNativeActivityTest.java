/*
 * Drives the page's HostApp bridge on the main activity to open each routed screen by its key, and
 * checks four things for each one. The started intent targets the expected activity class. The
 * screen, built from that same intent, loads the url from PARAMS with DOM storage off. It holds
 * exactly one navigation bar. It shows the PARAMS title only where the table says its bar does. A
 * last call adds "target":"_blank" and checks that the calling activity finishes once the screen
 * has started.
 */
package com.library.android.ui.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.library.android.ui.activity.JsChromeActivity;
import com.library.android.ui.activity.JsFrameActivity;
import com.library.android.ui.activity.JsLandscapeLinearActivity;
import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.activity.JsNoTitleLandscapeLinearActivity;
import com.library.android.ui.activity.JsNoTitleLinearActivity;
import com.library.android.ui.activity.JsNoTitlePortraitLinearActivity;
import com.library.android.ui.activity.JsPortalFrameActivity;
import com.library.android.ui.activity.JsPortalLinearActivity;
import com.library.android.ui.activity.JsPortraitLinearActivity;
import com.library.android.ui.activity.JsStatusBarActivity;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.R;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenNativeActivityTest {

    /**
     * The "params" value is itself a JSON string, so its quotes are escaped twice. It carries the
     * url, the title and localstorage "false", and that last value is what makes
     * getDomStorageEnabled false for every screen below.
     */
    private static final String PARAMS = "\"params\":\"{\\\"url\\\":\\\"https://example.com/two.html\\\",\\\"title\\\":\\\"二\\\",\\\"localstorage\\\":\\\"false\\\"}\"";

    @Test
    public void thePageOpensEachRoutedScreenWithItsUrlAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        // This is the object registered on the main activity's engine under "HostApp", so each
        // call reaches the same Java bridge the page's script would call.
        UIJsBridge hostApp = (UIJsBridge) shadowOf(main.getXEngine()).getJavascriptInterface("HostApp");
        Application app = RuntimeEnvironment.getApplication();
        // key, screen, whether its bar shows the title
        Object[][] routes = {
                {"router_js_linear", JsLinearActivity.class, true},
                {"router_js_linear_landscape", JsLandscapeLinearActivity.class, true},
                {"router_js_linear_portrait", JsPortraitLinearActivity.class, true},
                {"router_js_frame", JsFrameActivity.class, true},
                {"router_js_default", JsNoTitleLinearActivity.class, true},
                {"router_js_detached_portrait", JsNoTitlePortraitLinearActivity.class, false},
                {"router_js_detached_landscape", JsNoTitleLandscapeLinearActivity.class, false},
                {"router_js_portal_linear", JsPortalLinearActivity.class, true},
                {"router_js_portal_frame", JsPortalFrameActivity.class, true},
                {"router_js_chrome", JsChromeActivity.class, true},
                {"router_js_status_bar", JsStatusBarActivity.class, false},
        };
        // Each pass starts one activity, so getNextStartedActivity, which takes the oldest started
        // intent, returns the one this pass started.
        for (Object[] route : routes) {
            hostApp.openNativeActivity("{\"activity\":\"" + route[0] + "\"," + PARAMS + "}");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());

            // The screen is built from the router's own intent, so it sees exactly the extras the
            // router wrote. asSubclass lets the class taken from the Object[] row go to
            // buildActivity.
            JsActivity screen = (JsActivity) Robolectric.buildActivity(((Class<?>) route[1]).asSubclass(Activity.class), started).setup().get();
            assertEquals("https://example.com/two.html", shadowOf(screen.getXEngine()).getLastLoadedUrl());
            assertFalse(screen.getXEngine().getSettings().getDomStorageEnabled());
            // One bar only (a second afterView would add another and hide just that one).
            assertEquals(1, ((FrameLayout) screen.findViewById(R.id.navigationBarFL)).getChildCount());
            View bar = screen.getWidgetActionBarView().getView();
            TextView title = bar.findViewById(R.id.sherlockCustomTitle);
            // The route key is the failure message. The expectation is "visible and equal to the
            // PARAMS title", so a false row such as router_js_detached_portrait passes if the
            // title is hidden or shows other text.
            assertEquals(route[0].toString(), route[2], title.isShown() && "二".contentEquals(title.getText()));
        }
        // None of the eleven calls above carried a target, and none of them finished the caller.
        assertFalse(main.isFinishing());

        // The same route with target "_blank" still starts JsFrameActivity, but now the caller is
        // finished as well.
        hostApp.openNativeActivity("{\"activity\":\"router_js_frame\"," + PARAMS + ",\"target\":\"_blank\"}");
        assertEquals(JsFrameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
