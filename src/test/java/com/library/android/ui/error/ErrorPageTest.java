/*
 * Feeds a main-frame load failure to the main screen's web view client and follows the round trip
 * that results. MainActivity starts ErrorActivity for a result with request code 100. The error
 * screen loads its bundled error page, and that page's HostApp call finishes it with RESULT_OK.
 * Handing that result back reloads the main web view once; a cancelled result finishes
 * MainActivity instead.
 */
package com.library.android.ui.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.library.android.ui.error.activity.ErrorActivity;
import com.library.android.ui.error.browser.ErrorWebJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ErrorPageTest {

    private static final String ERROR_PAGE = "file:///android_asset/happ/views/error/error.html";

    @Test
    public void aMainFrameErrorOpensTheErrorPageOnceAndItsRetryReloadsTheCaller() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        WebView page = main.getXEngine();
        // The failing URL is the page's current one, so the error concerns the page actually
        // shown.
        Uri failing = Uri.parse(page.getUrl());

        // The true main-frame flag is what makes this error open the error screen; the code -2 is
        // WebViewClient.ERROR_HOST_LOOKUP, which matches the description.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return failing; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ErrorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        // A second poll returning null shows that the one error started exactly one screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, started.intent).setup().get();
        WebView errorPage = error.getXEngine();
        assertEquals(ERROR_PAGE, shadowOf(errorPage).getLastLoadedUrl());
        ((ErrorWebJsBridge) shadowOf(errorPage).getJavascriptInterface("HostApp")).refreshFailingUrl();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());

        // receiveResult delivers the error screen's result code and data to MainActivity's result
        // handling, matched by the same intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(error).getResultCode(), shadowOf(error).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(main.isFinishing());

        // Any other result from the error screen closes the caller.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
