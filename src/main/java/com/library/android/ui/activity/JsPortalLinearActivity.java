/*
 * Shows an XWebView filling the webViewContainer of ui_weview_activity on top of JsPortalActivity
 * and gives it a portal title bar. The back image becomes a home icon with a home click handler,
 * and a settings button with a more icon gets its own click handler.
 */
package com.library.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsPortalActivity;
import com.library.android.widget.engine.XWebView;

public class JsPortalLinearActivity extends JsPortalActivity {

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
        super.afterView();
        customTitleBar();
    }

    /**
     * 设置标题栏
     */
    private void customTitleBar(){
        super.initNavigationBar();
        setWidgetActionBar(View.GONE,View.GONE,title);
        // The bar's back image view is reused for the home icon and is made visible explicitly.
        ImageView back = getWidgetActionBarView().getView().findViewById(R.id.customBackCustomIV);
        back.setImageResource(R.drawable.ui_nav_home);
        back.setVisibility(View.VISIBLE);
        getWidgetActionBarView().setCustomHomeClick();
        getWidgetActionBarView().setCustomSetting(true);
        getWidgetActionBarView().setCustomSettingBG(R.drawable.ui_nav_more);
        // Unlike JsPortalFrameActivity, the bar root keeps its background here.
        getWidgetActionBarView().setCustomSettingClick();
    }
}
