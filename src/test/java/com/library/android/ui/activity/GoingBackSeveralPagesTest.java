package com.library.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.container.JsFragment;
import com.library.android.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Checks that going back two pages restores a.html both in a JsLinearActivity and in a JsFragment.
 * pageOn records a.html in the shadow history and subscribes it to htmlResume. goBackTwo then
 * visits b.html and c.html with their titles, goes back to the given target, and checks the URL
 * and the htmlResume event after 500 ms on the main looper. Each WebView needs pageOn before
 * goBackTwo, since goBackTwo relies on the bridge and the a.html entry it sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class GoingBackSeveralPagesTest {

    /**
     * Going back two pages, by count or by URL, lands on that page's title and resume event; in
     * a screen's page and in a JsFragment's.
     */
    @Test
    public void theLandedPageGetsItsTitleAndResumeEvent() {
        JsLinearActivity screen = Robolectric.buildActivity(JsLinearActivity.class,
                new Intent().putExtra("url", "https://shop.example/a.html")).setup().get();
        TextView title = screen.getWidgetActionBarView().getView().findViewById(R.id.sherlockCustomTitle);
        UIJsBridge hostApp = pageOn(screen.getXEngine());
        // a.html's title 甲 is what each return must bring back.
        hostApp.titleSetText("{\"text\":\"甲\",\"color\":\"#ffffff\",\"size\":18}");
        // The same screen is used first with the count form and then with the URL form; the second
        // pass starts from a.html, where the first one returned.
        for (String to : new String[] {"-2", "https://shop.example/a.html"}) {
            goBackTwo(screen.getXEngine(), hostApp, to);
            // The title 丙 set on c.html is replaced by 甲 on return.
            assertEquals("甲", title.getText().toString());
        }

        FragmentActivity holder = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsFragment fragment = new JsFragment();
        fragment.setFirstLoadUrl("https://shop.example/a.html");
        // commitNow attaches the fragment synchronously, so getXEngine can be called on the next
        // line.
        holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment runs only the count form, and its title is not checked.
        goBackTwo(fragment.getXEngine(), pageOn(fragment.getXEngine()), "-2");
    }

    /** The engine is on a.html, whose page listens for htmlResume. */
    private static UIJsBridge pageOn(WebView page) {
        shadowOf(page).pushEntryToHistory("https://shop.example/a.html");
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");
        // Without this subscription, no htmlResume would be evaluated on return.
        hostApp.registNativeDoEventReceiver("{\"type\":\"htmlResume\"}");
        return hostApp;
    }

    /** The user goes on to b.html and c.html, each with its title; then the page goes back to a.html. */
    private static void goBackTwo(WebView page, UIJsBridge hostApp, String to) {
        ShadowWebView engine = shadowOf(page);
        engine.pushEntryToHistory("https://shop.example/b.html");
        hostApp.titleSetText("{\"text\":\"乙\",\"color\":\"#ffffff\",\"size\":18}");
        engine.pushEntryToHistory("https://shop.example/c.html");
        hostApp.titleSetText("{\"text\":\"丙\",\"color\":\"#ffffff\",\"size\":18}");
        // The target is either a negative step count or the URL of the page to land on.
        hostApp.historyBack(to);
        // The resume event is delayed, so the main looper is advanced 500 ms before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("https://shop.example/a.html", page.getUrl());
        assertEquals("app.responseEventListener('htmlResume')", engine.getLastEvaluatedJavascript());
    }
}
