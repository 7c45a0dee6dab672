package com.library.android.ui.browser.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewScreenShotTest {

    @Test
    public void thePageGetsAPngOfTheWebViewOrFalseWhenItCannotBeDrawn() {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        // A WebView leaves its frame to the web engine; Robolectric's WebView has none, so it
        // keeps no size, its drawing cache stays empty and the page gets false.
        hostApp.nativeDoWebViewScreenShot("{\"fileName\":\"page\",\"jsCallback\":\"onShot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onShot(false)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // Given the frame an engine sets, the app saves the WebView as a PNG and sends its path.
        View container = (View) page.webView.getParent();
        // mRight and mBottom are View's frame fields. With left and top at 0, they give the
        // WebView its container's size without a layout pass.
        ReflectionHelpers.setField(page.webView, "mRight", container.getWidth());
        ReflectionHelpers.setField(page.webView, "mBottom", container.getHeight());
        hostApp.nativeDoWebViewScreenShot("{\"fileName\":\"page\",\"jsCallback\":\"onShot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The PNG goes to zhwj/files/download under the external cache, named fileName plus
        // ".png".
        File png = new File(page.activity.getExternalCacheDir(), "zhwj/files/download/page.png");
        // Slashes in the path arrive escaped as \/.
        assertEquals("onShot('" + png.getPath().replace("/", "\\/") + "',true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertEquals(container.getWidth(), shot.getWidth());
        assertEquals(container.getHeight(), shot.getHeight());
        // A name that climbs out of the download folder writes nothing outside it.
        hostApp.nativeDoWebViewScreenShot("{\"fileName\":\"../page\",\"jsCallback\":\"onShot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // "../page" would resolve to zhwj/files/page.png. It is refused with false, and no file
        // appears there.
        assertEquals("onShot(false)", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertFalse(new File(png.getParentFile().getParentFile(), "page.png").exists());
    }
}
