/*
 * Shows a full-screen XWebView inside the welcome layout's container and loads a blank page once
 * the view is ready.
 */
package com.library.android.ui.activity.basic;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.android.ui.R;
import com.library.android.widget.engine.XWebView;

public class WelcomeActivity extends JsActivity
{
    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_activity_welcome);
        container = (LinearLayout) findViewById(R.id.container);

        // Created in code at match-parent size, then set as this activity's engine and attached to
        // the container taken from the layout.
        XWebView xWebView = new XWebView(this, null);
        xWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.setXEngine(xWebView);
        // 将webView加载到容器中
        container.addView(xWebView);
    }

    @Override
    public void afterView()
    {
        super.afterView();

        loadUrl("about:blank");
    }

    @Override
    public void forceUpdate(String data)
    {
        // 不需要强制升级
    }
}
