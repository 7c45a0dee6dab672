package com.library.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.R;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Drives MainActivity under Robolectric through one long scenario. It covers page events across
 * activity pause and resume, going back by count or by URL with the title and resume event
 * restored, back-key confirmation dialogs with one or two buttons, and finishing a
 * JsLinearActivity from its page. pushEntryToHistory on the WebView shadow records each page
 * visit, and getLastEvaluatedJavascript shows the last event sent to the page. The steps share the
 * bridge, the title view and the history, so their order matters.
 */
@RunWith(RobolectricTestRunner.class)
public class BackAndPageEventsTest {

    @Test
    public void backGoesThroughThePagesHistoryWithItsEventsThenClosesTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PermissionDialog.answer(main);
        WebView page = main.getXEngine();
        ShadowWebView engine = shadowOf(page);
        // The object the page sees as HostApp; calling its methods acts as the page would.
        UIJsBridge hostApp = (UIJsBridge) engine.getJavascriptInterface("HostApp");
        TextView title = main.getWidgetActionBarView().getView().findViewById(R.id.sherlockCustomTitle);
        String home = page.getUrl();
        engine.pushEntryToHistory(home); // the engine plays the pages the user goes through

        // The home page sets its title 甲 and listens for both resume and stop, so the lifecycle
        // steps that follow have listeners.
        hostApp.titleSetText("{\"text\":\"甲\",\"color\":\"#ffffff\",\"size\":18}");
        hostApp.registNativeDoEventReceiver("{\"type\":\"htmlResume\"}");
        hostApp.registNativeDoEventReceiver("{\"type\":\"htmlStop\"}");
        // Pausing and stopping the activity sends htmlStop to the page.
        controller.pause().stop();
        assertEquals("app.responseEventListener('htmlStop')", engine.getLastEvaluatedJavascript());
        // Restarting and resuming sends htmlResume.
        controller.restart().resume();
        assertEquals("app.responseEventListener('htmlResume')", engine.getLastEvaluatedJavascript());

        engine.pushEntryToHistory("https://example.com/b.html");
        // The second page has its own title 乙 and listens only for htmlStop.
        hostApp.titleSetText("{\"text\":\"乙\",\"color\":\"#ffffff\",\"size\":18}");
        hostApp.registNativeDoEventReceiver("{\"type\":\"htmlStop\"}");
        // Going back by -1 sends b.html's stop event at once, returns to home and restores the
        // title 甲.
        hostApp.historyBack("-1");
        assertEquals("app.responseEventListener('htmlStop')", engine.getLastEvaluatedJavascript());
        assertEquals(home, page.getUrl());
        assertEquals("甲", title.getText().toString());
        // The home resume event shows up only after the main looper is advanced 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app.responseEventListener('htmlResume')", engine.getLastEvaluatedJavascript());

        engine.pushEntryToHistory("https://example.com/c.html");
        engine.pushEntryToHistory("https://example.com/d.html");
        // Going back by a URL instead of a count returns straight to home over two pages.
        hostApp.historyBack(home);
        assertEquals(home, page.getUrl());
        engine.pushEntryToHistory("https://example.com/e.html");
        // A backPress event from the page goes back one page, from e.html to home, and does not
        // finish the activity.
        hostApp.nativeDoEventListener("backPress");
        assertEquals(home, page.getUrl());
        assertFalse(main.isFinishing());

        // The back key asks first when the page registered backPress with buttons.
        hostApp.registNativeDoEventReceiver("{\"type\":\"backPress\",\"title\":\"离开\",\"message\":\"确定离开？\","
                + "\"positiveButton\":{\"text\":\"离开\"},\"negativeButton\":{\"text\":\"留下\"}}");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button closes the dialog and leaves the screen open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        // With a positive button only, the dialog shows that one.
        hostApp.registNativeDoEventReceiver("{\"type\":\"backPress\",\"title\":\"离开\",\"message\":\"确定离开？\",\"positiveButton\":{\"text\":\"离开\"}}");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without a negativeButton entry, that button exists but is hidden with GONE.
        assertEquals(View.GONE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends backPress to the page once the looper runs.
        assertEquals("app.responseEventListener('backPress')", engine.getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The screen is finishing only after a further 500 ms.
        assertTrue(main.isFinishing());

        // A separate screen opened on a URL finishes when its page calls nativeDoBrowserFinish
        // with an empty JSON object.
        JsLinearActivity other = Robolectric.buildActivity(JsLinearActivity.class,
                new Intent().putExtra("url", "https://example.com/f.html")).setup().get();
        ((UIJsBridge) shadowOf(other.getXEngine()).getJavascriptInterface("HostApp")).nativeDoBrowserFinish("{}");
        assertTrue(other.isFinishing());
    }
}
