/*
 * Shows an XWebView below the other children of the webViewContainer in ui_activity_offscreen, on
 * top of JsPortalActivity. It turns the title bar into a portal bar: the back slot shows a home
 * icon, and a settings button with a more icon is enabled. Click handlers are set for both, and
 * the bar root is made transparent.
 */
package com.library.android.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsPortalActivity;
import com.library.android.widget.engine.XWebView;

public class JsPortalFrameActivity extends JsPortalActivity {

    FrameLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_offscreen);
        container = findViewById(R.id.webViewContainer);
        XWebView webView = new XWebView(this, null);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setXEngine(webView);
        // Index 0 keeps the WebView below any other children of the container.
        container.addView(webView,0);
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
        // The second argument is GONE here, where JsFrameActivity's bar passes VISIBLE.
        setWidgetActionBar(View.GONE,View.GONE,title);
        ImageView back = getWidgetActionBarView().getView().findViewById(R.id.customBackCustomIV);
        back.setImageResource(R.drawable.ui_nav_home);
        back.setVisibility(View.VISIBLE);
        getWidgetActionBarView().setCustomHomeClick();
        getWidgetActionBarView().setCustomSetting(true);
        getWidgetActionBarView().setCustomSettingBG(R.drawable.ui_nav_more);
        getWidgetActionBarView().setCustomSettingClick();
        View root = getWidgetActionBarView().getView().findViewById(R.id.customRootFL);
        root.setBackgroundColor(Color.TRANSPARENT);
    }
}
