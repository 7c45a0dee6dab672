/*
 * Exercises the HostApp bridge calls that restyle the native title bar of an AppPage, then taps
 * the bar's views and checks what script the WebView is told to evaluate. The settings icon is
 * fetched over HTTP from a local MockWebServer, so the image load runs asynchronously and the test
 * polls for it.
 */
package com.library.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void thePageSetsTheTitleBarAndGetsItsTaps() throws Exception {
        AppPage page = new AppPage(); // storage mounted: the image loader's cache
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        View bar = page.activity.getWidgetActionBarView().getView();
        TextView title = bar.findViewById(R.id.sherlockCustomTitle);
        TextView home = bar.findViewById(R.id.customBackText);
        TextView settingText = bar.findViewById(R.id.customSettingsTV);
        ImageView settingImage = bar.findViewById(R.id.customSettingsIV);

        // Colours arrive as six-digit hex, so #ff0000 becomes the opaque 0xffff0000 read back
        // below.
        hostApp.titleSetText("{\"text\":\"首页\",\"color\":\"#ff0000\",\"size\":18}");
        assertTrue(title.isShown());
        assertEquals("首页", title.getText().toString());
        assertEquals(0xffff0000, title.getCurrentTextColor());
        // Hiding uses GONE, not INVISIBLE, so the title gives up its space in the bar.
        hostApp.titleSetShow("{\"visible\":false}");
        assertEquals(View.GONE, title.getVisibility());

        hostApp.homeSetText("{\"text\":\"返回首页\",\"color\":\"#ffffff\",\"size\":14}");
        hostApp.homeSetIcon("{\"visible\":true}");
        hostApp.homeSetLogo("{\"visible\":true}");
        assertTrue(home.isShown());
        assertEquals("返回首页", home.getText().toString());
        assertTrue(bar.findViewById(R.id.customBackIcon).isShown());
        assertTrue(bar.findViewById(R.id.customBackLogo).isShown());

        hostApp.settingSetShow(true);
        hostApp.settingSetText("{\"text\":\"更多\",\"color\":\"#ffffff\",\"size\":14}");
        assertTrue(settingText.isShown());
        assertEquals("更多", settingText.getText().toString());

        // The served body is the library's own ui_nav_more drawable, which gives the loader a real
        // PNG to decode.
        MockWebServer server = new MockWebServer();
        try (InputStream png = page.activity.getResources().openRawResource(com.library.android.ui.R.drawable.ui_nav_more)) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(png)));
        }
        server.start();
        hostApp.settingSetBG(server.url("/more.png").toString());
        // Setting a background image swaps the settings text out for the image view.
        assertEquals(View.GONE, settingText.getVisibility());
        assertTrue(settingImage.isShown());
        // The image arrives off the main thread. The loop allows up to 100 rounds of 50 ms, about
        // five seconds, and idles the main looper each round so a posted result is applied. It
        // stops once a bitmap 48 pixels wide is shown.
        for (int i = 0; i < 100 && !(settingImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) settingImage.getDrawable()).getBitmap().getWidth() == 48); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(48, ((BitmapDrawable) settingImage.getDrawable()).getBitmap().getWidth());
        server.shutdown();

        bar.findViewById(R.id.customSettingsLL).performClick();
        // The tap reaches the page as a responseEventListener call naming settingPress.
        assertEquals("app.responseEventListener('settingPress')", shadowOf(page.webView).getLastEvaluatedJavascript());

        // Registering backPress makes the back tap notify the page; the half-second idle then lets
        // the screen finish as well.
        hostApp.registNativeDoEventReceiver("{\"type\":\"backPress\"}");
        bar.findViewById(R.id.customBack).performClick();
        assertEquals("app.responseEventListener('backPress')", shadowOf(page.webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.activity.isFinishing());
    }
}
