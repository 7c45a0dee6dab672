/*
 * Shows an XWebView filling the webViewContainer of ui_activity_status_bar and colours the status
 * bar black for the drawer layout. It then applies AndroidBug5497Workaround, and after the base
 * view setup it hides the title bar entirely.
 */
package com.library.android.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jaeger.library.StatusBarUtil;
import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.utils.AndroidBug5497Workaround;
import com.library.android.widget.engine.XWebView;

public class JsStatusBarActivity  extends JsActivity {

    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_status_bar);
        container = findViewById(R.id.webViewContainer);
        XWebView webView = new XWebView(this, null);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setXEngine(webView);
        container.addView(webView);
        // The drawer_layout view in this layout must be a DrawerLayout, or the cast throws
        // ClassCastException. This call runs after setContentView so that the view can be found.
        StatusBarUtil.setColorForDrawerLayout(this, (DrawerLayout) findViewById(R.id.drawer_layout), Color.BLACK, 2);
        AndroidBug5497Workaround.assistActivity(this);

    }

    @Override
    public void forceUpdate(String version) {

    }
    @Override
    public void afterView() {
        super.afterView();
        customTitleBar();
    }

    /**
     * 设置标题栏
     */
    private void customTitleBar(){
        initNavigationBar();
        setWidgetActionBar(View.GONE,View.GONE,"");
        // The bar's root view is hidden as a whole, which leaves the page with no title bar.
        getWidgetActionBarView().getView().setVisibility(View.GONE);
    }
}
