/*
 * Shows an XWebView filling the webViewContainer of ui_weview_activity and, after the base view
 * setup, sets up the title bar with the title field.
 */
package com.library.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.widget.engine.XWebView;

public class JsLinearActivity extends JsActivity {

    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_weview_activity);
        container = findViewById(R.id.webViewContainer);
        XWebView webView = new XWebView(this, null);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setXEngine(webView);
        container.addView(webView);
    }

    @Override
    public void afterView() {
        // The base afterView runs first, so the bar changes below are applied on top of it.
        super.afterView();
        customTitleBar();
    }

    /**
     * 设置标题栏
     */
    private void customTitleBar(){
        super.initNavigationBar();
        // This is the same bar call as in JsChromeActivity and JsFrameActivity, but without their
        // extra close control or transparent background.
        setWidgetActionBar(View.GONE,View.VISIBLE,title);
    }

    @Override
    public void forceUpdate(String version) {

    }
}
