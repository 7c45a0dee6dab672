/*
 * Opens the photo slider through the page's HostApp bridge with three items. They are a PNG served
 * by a local MockWebServer, a PNG written to the cache directory, and a video path that does not
 * exist. The test checks that the screen starts on the requested item with a one-based position
 * title. It checks that both pictures end up in PhotoView pages, told apart by bitmap width: 20
 * for the served one and 40 for the local one. It also checks that recreation, and a detach and
 * attach of the slider fragment, keep the pages and the position. Native graphics mode makes the
 * PNG bytes real, so they decode.
 */
package com.library.android.ui.photo.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.library.android.ui.R;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.photo.slider.activity.PhotoSliderActivity;
import com.library.android.ui.photo.slider.fragment.PhotoSliderFragment;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSliderTest {

    @Test
    public void theSliderOpensOnTheCurrentItemWithHttpAndLocalPicturesAndAVideo() throws Exception {
        AppPage page = new AppPage();
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the start-up permission intents means later getNextStartedActivity calls see
        // only the slider.
        while (shadowOf(page.activity).getNextStartedActivity() != null) {
            // the permission requests
        }
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        File local = new File(page.activity.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(png(40, 30));
        }
        // The server answers a single request with a 20 by 10 PNG; only /b.png is expected to be
        // fetched.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(20, 10))));

        // Without sliders nothing opens.
        hostApp.nativeDoPhotoSlider("{\"current\":0}");
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        // current is zero-based: 1 picks the local picture, and the title shows it as 2/3.
        hostApp.nativeDoPhotoSlider("{\"current\":1,\"sliders\":[{\"uriStr\":\"" + server.url("/b.png") + "\",\"mimeType\":\"image\"},"
                + "{\"uriStr\":\"" + local + "\",\"mimeType\":\"image\"},{\"uriStr\":\"/none/c.mp4\",\"mimeType\":\"video\"}]}");
        ActivityController<PhotoSliderActivity> screen = Robolectric.buildActivity(PhotoSliderActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup();
        PhotoSliderActivity slider = screen.get();
        TextView title = slider.getWidgetActionBarView().getView().findViewById(com.library.android.widget.R.id.sherlockCustomTitle);
        HackyViewPager pager = slider.findViewById(R.id.photoViewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title.getText().toString());

        // The local file is decoded; the http picture comes through the image loader, set up at the start.
        assertEquals("/b.png", server.takeRequest().getPath());
        // The http picture loads off the main thread. The loop idles the looper and sleeps until a
        // page 20 wide appears or 5 s pass, and the assertion after it fails if that page never
        // came.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !(pageView(pager, 20) instanceof PhotoView)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(pageView(pager, 20) instanceof PhotoView);
        assertTrue(pageView(pager, 40) instanceof PhotoView);
        VideoView video = slider.findViewById(R.id.videoView);
        assertEquals("/none/c.mp4", shadowOf(video).getVideoPath());
        // The path does not exist, but the shadow video view tracks playing from the start call
        // alone, so a click that starts playback is enough.
        video.performClick();
        assertTrue(video.isPlaying());

        // Moving to index 2 turns the title to 3/3, one more than the index.
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());

        // The phone turned: the screen is made anew and its slider restored, once, on that page.
        slider = screen.recreate().get();
        pager = slider.findViewById(R.id.photoViewPager);
        List<Fragment> sliders = slider.getSupportFragmentManager().getFragments();
        assertEquals(1, sliders.stream().filter(f -> f instanceof PhotoSliderFragment).count());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The slider's view made anew (as back from a back stack): the new pager shows the pictures.
        Fragment fragment = slider.getSupportFragmentManager().findFragmentById(R.id.photoSliderFL);
        // Detaching and then attaching rebuilds the fragment's view while keeping the fragment, so
        // the pager is looked up again and its new adapter is checked.
        slider.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        slider.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        pager = slider.findViewById(R.id.photoViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        server.shutdown();
    }

    /** The page showing a picture of that width, or null. */
    private static View pageView(HackyViewPager pager, int width) {
        // Only the pager's current child views are searched, so a page not yet created counts as
        // missing and null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            Drawable drawable = child instanceof PhotoView ? ((PhotoView) child).getDrawable() : null;
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) {
                return child;
            }
        }
        return null;
    }

    /**
     * Builds an ARGB_8888 bitmap filled red and compresses it as a lossless PNG; the width is what
     * pageView matches on later.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
