/*
 * Hides the whole title bar on top of JsFrameActivity's WebView layout.
 */
package com.library.android.ui.activity;

import android.view.View;

public class JsNoTitlePortraitLinearActivity extends JsFrameActivity {


    @Override
    public void afterView() {
        // The parent afterView first sets up JsFrameActivity's bar, and the calls below then hide
        // it, so this order must stay.
        super.afterView();
        customTitleBar();
    }

    /**
     * 设置标题栏
     */
    private void customTitleBar(){
        setWidgetActionBar(View.GONE,View.GONE,"");
        getWidgetActionBarView().setCustomTitleDisplay(View.GONE);
        getWidgetActionBarView().getView().setVisibility(View.GONE);
        getWidgetActionBarView().setCustomHomeDisplay(View.GONE);
    }
}
