/*
 * Drives a flow through Robolectric. The main screen's WebView bridge opens a portal screen, and
 * the portal loads its URL and asks again for the one permission the user withdrew. When that
 * request is denied, the portal shows a toast, closes itself and opens the system settings, while
 * the main screen stays alive.
 */
package com.library.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JsPortalScreenTest {

    @Test
    public void aPortalAsksForTheMissingPermissionsAndLoadsItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the main screen's start-up request without naming any permission, unlike the
        // later call that names storage and brings the warning toast.
        PermissionDialog.answer(main);
        Application app = RuntimeEnvironment.getApplication();
        // Later the user takes storage away again in the system settings.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        UIJsBridge hostApp = (UIJsBridge) shadowOf(main.getXEngine()).getJavascriptInterface("HostApp");
        // The params value is itself a JSON string, hence the double escaping; the activity key
        // picks the screen, which the following assertion checks.
        hostApp.openNativeActivity("{\"activity\":\"router_js_portal_linear\","
                + "\"params\":\"{\\\"url\\\":\\\"https://example.org/portal.html\\\"}\"}");
        // Robolectric records started intents rather than launching them, so the portal is built
        // by hand from the recorded one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JsPortalLinearActivity.class.getName(), started.getComponent().getClassName());
        JsPortalLinearActivity portal = Robolectric.buildActivity(JsPortalLinearActivity.class, started).setup().get();

        WebView page = portal.getXEngine();
        assertEquals("https://example.org/portal.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("HostApp"));
        // Only storage is asked for, since every other permission is still granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, String.join(",", PermissionDialog.asked()));
        PermissionDialog.answer(portal, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("缺少系统相关权限，请到系统设置中设置", ShadowToast.getTextOfLatestToast());
        // One denial is enough: storage is not asked for again on its own.
        assertNull(PermissionDialog.asked());

        // Advancing the main looper's clock by two seconds runs the delayed close and the jump to
        // the settings screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(portal.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
