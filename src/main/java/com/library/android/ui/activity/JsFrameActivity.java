/*
 * Shows an XWebView full size inside the webViewContainer of ui_activity_offscreen, below the
 * container's other children. After the base view setup, it gives the title bar a transparent root
 * background.
 */
package com.library.android.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.widget.engine.XWebView;

public class JsFrameActivity extends JsActivity {

    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_offscreen);
        container = findViewById(R.id.webViewContainer);
        XWebView webView = new XWebView(this, null);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setXEngine(webView);
        // Index 0 puts the WebView first in the container, so any other children of the container
        // draw above it.
        container.addView(webView,0);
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
        super.initNavigationBar();
        setWidgetActionBar(View.GONE,View.VISIBLE,title);
        View root = getWidgetActionBarView().getView().findViewById(R.id.customRootFL);
        // Only the customRootFL view is cleared here; other views on the bar keep their own
        // backgrounds.
        root.setBackgroundColor(Color.TRANSPARENT);
    }
}
