/*
 * Hosts an XWebView that fills the webViewContainer of ui_weview_activity and asks the user before
 * a page download. When the page starts a download, a confirm dialog opens. On confirm, the URL is
 * handed to another app through a browsable ACTION_VIEW intent. On cancel, nothing happens. After
 * the view is built, afterView sets up the title bar and shows its custom close control.
 */
package com.library.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;

import com.library.android.ui.R;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.dialog.ConfirmAlertDialog;
import com.library.android.ui.browser.dialog.OnConfirmClickListener;
import com.library.android.widget.engine.XWebView;
import com.library.android.widget.utils.natives.WidgetDialogUtils;

public class JsChromeActivity extends JsActivity {

    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_weview_activity);
        container = findViewById(R.id.webViewContainer);
        XWebView webView = new XWebView(this, null);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The WebView is registered as the engine before the download listener below is attached,
        // because that listener is set through getXEngine().
        setXEngine(webView);
        container.addView(webView);
        getXEngine().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ConfirmAlertDialog confirmAlertDialog = new ConfirmAlertDialog(JsChromeActivity.this,"","是否下载文件？");
                confirmAlertDialog.setConfirmDialoag(true);
                confirmAlertDialog.setOnConfirmClickListener(new OnConfirmClickListener() {
                    @Override
                    public void onSureClick() {
                        // ACTION_VIEW with CATEGORY_BROWSABLE lets the system choose an app, such
                        // as a browser, to open the link. The file itself is not fetched in this
                        // activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        // No app may handle the link (a blob: or data: link of the page, say):
                        // the user is told and the screen stays.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            WidgetDialogUtils.showToastText(JsChromeActivity.this, "没有可以下载此文件的应用");
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                confirmAlertDialog.show();
            }
        });
    }

    @Override
    public void forceUpdate(String version) {

    }

    @Override
    public void addComponentBridge(Object component, String namespace) {

    }

    @Override
    public void afterView() {
        super.afterView();
        // This runs after super.afterView(), so the bar settings below are applied on top of
        // whatever the base class sets.
        customTitleBar();
    }

    /**
     * 设置标题栏
     */
    private void customTitleBar(){
        super.initNavigationBar();
        setWidgetActionBar(View.GONE,View.VISIBLE,title);
        // Unlike JsLinearActivity, this screen also shows the custom close control on the bar.
        getWidgetActionBarView().setCustomCloseDisplay(View.VISIBLE);
    }
}
