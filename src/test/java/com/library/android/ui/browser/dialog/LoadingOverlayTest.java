/*
 * Checks the loading overlay the page controls through the bridge. A block call shows a loading
 * dialog whose full-screen and cancelable settings come from its JSON, a second block call
 * replaces it, and the unblock call hides it. A screen opened through openNativeActivity with
 * block flags in its params shows the same kind of dialog as soon as it is set up.
 */
package com.library.android.ui.browser.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {

    @Test
    public void thePageBlocksAndUnblocksTheScreenAndARoutedScreenOpensBlocked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        UIJsBridge hostApp = (UIJsBridge) shadowOf(main.getXEngine()).getJavascriptInterface("HostApp");

        // Showing and hiding are posted to the main looper, so each call is followed by idle
        // before the latest dialog is read.
        hostApp.zennotecBlockUI("{\"fullscreen\":true,\"cancelable\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        ZennotecLoadingDialog full = (ZennotecLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertTrue(full.isFullscreen());
        // Cancelable is read from the dialog's shadow because Dialog has no public getter for it.
        assertFalse(((ShadowDialog) Shadow.extract(full)).isCancelable());

        // Asked for the page-sized one, it swaps the full-screen one for it.
        hostApp.zennotecBlockUI("{\"fullscreen\":false,\"cancelable\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        ZennotecLoadingDialog overPage = (ZennotecLoadingDialog) ShadowDialog.getLatestDialog();
        // The earlier full-screen dialog must be hidden, so only one overlay shows at a time.
        assertFalse(full.isShowing());
        assertTrue(overPage.isShowing());
        assertFalse(overPage.isFullscreen());
        assertTrue(((ShadowDialog) Shadow.extract(overPage)).isCancelable());

        hostApp.zennotecUnblockUI("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overPage.isShowing());

        // In params the flags are strings rather than booleans; they carry the same three settings
        // as the block call's JSON.
        hostApp.openNativeActivity("{\"activity\":\"router_js_linear\",\"params\":\"{\\\"url\\\":\\\"https://example.com/\\\","
                + "\\\"blockUiFlag\\\":\\\"true\\\",\\\"blockUiFullScreenFlag\\\":\\\"true\\\",\\\"blockUICancelable\\\":\\\"false\\\"}\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(JsLinearActivity.class, started).setup();
        ZennotecLoadingDialog blocked = (ZennotecLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(blocked.isShowing());
        assertTrue(blocked.isFullscreen());
        assertFalse(((ShadowDialog) Shadow.extract(blocked)).isCancelable());
    }
}
