/*
 * Runs the camera flow behind the bridge's shootPicture twice. Each time the test acts as the
 * camera: it writes a sample JPEG to the URI the app passed as EXTRA_OUTPUT and returns RESULT_OK
 * with no data. The app compresses the photo and calls the page's app function with the copy's
 * path. The first run checks the copy's size and the media scans, and the second checks that with
 * external storage unmounted the files go to the app's cache.
 */
package com.library.android.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** The camera app takes the photo, the page gets the compressed copy's path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootPictureTest {

    @Test
    public void thePhotoIsCompressedAndItsPathGoesToThePage() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge bridge = (UIJsBridge) page.bridge("HostApp");

        // Starts the camera for a result; the test takes that request from the shadow activity
        // instead of any real camera app.
        bridge.shootPicture(page.webView);
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File("host/files/photo.jpg").toPath()));
        }
        // The result intent is null, so the app must find the photo at the output URI it chose,
        // not in returned data.
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("app('") && script.endsWith("compress.jpeg')"));
        // Strips the five characters of app(' and the two of ') to leave the bare path.
        String compressed = script.substring(5, script.length() - 2);
        Bitmap bitmap = BitmapFactory.decodeFile(compressed);
        assertEquals(160, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        // Both the photo and its compressed copy go to the gallery.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(compressed));
        // Exactly two saved paths means nothing beyond the photo and its copy was scanned.
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());

        // Without external storage the photo and its compressed copy lie in the app's own cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        bridge.shootPicture(page.webView);
        camera = shadowOf(page.activity).getNextStartedActivityForResult();
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File("host/files/photo.jpg").toPath()));
        }
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        script = shadowOf(page.webView).getLastEvaluatedJavascript();
        // The path now starts with the cache directory of page.app.
        assertTrue(script, script.startsWith("app('" + page.app.getCacheDir() + "/") && script.endsWith("compress.jpeg')"));
    }
}
