/*
 * Boots MainActivity through Robolectric and checks what the application's startup left behind:
 * the three lib outlets in the OutletCenter registry, the JavaScript bridges and home page on the
 * engine's web view, and the title bar in its frame. setup() carries the activity through create,
 * start, resume and visible, so everything done up to the first frame has already run when the
 * assertions look.
 */
package com.zennotec.commonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.library.android.extend.browser.bridge.ExtendJsBridge;
import com.library.android.liboutlet.ExtendLibOutlet;
import com.library.android.liboutlet.UiLibOutlet;
import com.library.android.liboutlet.WidgetLibOutlet;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.R;
import com.library.android.widget.browser.bridge.RequestJsBridge;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.outlet.basic.HappOutlet;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void demoApplicationBootsTheFrameworkAndMainActivityOpensTheHomePage() {
        // setup() runs the lifecycle through resume, so the page has been loaded and the bar added
        // by now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HappOutlet outlet = OutletCenter.getHappOutlet();
        // Each library's outlet is looked up by its class in the one registry that OutletCenter
        // holds.
        assertNotNull(outlet.getLibOutletByClass(WidgetLibOutlet.class));
        assertNotNull(outlet.getLibOutletByClass(UiLibOutlet.class));
        assertNotNull(outlet.getLibOutletByClass(ExtendLibOutlet.class));

        // The cast to WebView is what lets the shadow read the registered interfaces and the last
        // URL loaded.
        ShadowWebView webView = shadowOf((WebView) activity.getXEngine());
        // These are the names under which page script reaches each bridge object.
        assertTrue(webView.getJavascriptInterface("HostApp") instanceof UIJsBridge);
        assertTrue(webView.getJavascriptInterface("RequestApp") instanceof RequestJsBridge);
        assertTrue(webView.getJavascriptInterface("ExtendApp") instanceof ExtendJsBridge);
        assertEquals(BuildConfig.homePage, webView.getLastLoadedUrl());

        // The title bar sits in navigationBarFL; MainActivity hides its title and home icon.
        FrameLayout navigationBar = activity.findViewById(R.id.navigationBarFL);
        // The bar must be the frame's first child, not only somewhere inside it.
        assertEquals(activity.getWidgetActionBarView().getView(), navigationBar.getChildAt(0));
        View bar = activity.getWidgetActionBarView().getView();
        assertEquals(View.GONE, bar.findViewById(R.id.sherlockCustomTitle).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.customBackIcon).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.customBackText).getVisibility());
    }
}
