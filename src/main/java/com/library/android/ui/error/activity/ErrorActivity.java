/*
 * Shows an error page inside a web engine. onCreate builds an XWebView that fills the layout's
 * container. afterView then sets up the engine's clients, registers a bridge under the name
 * HostApp and loads the page. When the page calls refreshFailingUrl through that bridge, the
 * activity sets RESULT_OK and finishes, which is the same path a back press takes.
 */
package com.library.android.ui.error.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.library.android.ui.R;
import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.browser.chrome.XWebChromeClient;
import com.library.android.ui.browser.webview.XWebViewClient;
import com.library.android.ui.error.browser.ErrorWebJsBridge;
import com.library.android.widget.engine.XWebView;

import org.apache.commons.lang.StringUtils;

/**
 * 错误提示画面
 * 
 */
public class ErrorActivity extends JsLinearActivity {

	FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_error);

		container = (FrameLayout) findViewById(R.id.webViewContainer);
		XWebView containerView = new XWebView(this, null);
		containerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setXEngine(containerView);
		container.addView(containerView);
	}

	@Override
	public void afterView() {
		xWebViewClient = new XWebViewClient(this);
		xWebChromeClient = new XWebChromeClient(this);
		super.onHappCreate(true);
		getXEngine().addComponentBridge(new ErrorWebJsBridge(this), "HostApp");
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// A missing or whitespace-only url extra falls back to the error page bundled in the app
		// assets.
		if (StringUtils.isBlank(url)) {
			url = "file:///android_asset/happ/views/error/error.html";
		}
		loadUrl(url);
	}

	// 当系统默认后退按钮事件调用
	@Override
	public void customBackClick() {
		// The result intent carries no extras, so the caller receives only the RESULT_OK code.
		Intent newIntent = new Intent();
		setResult(RESULT_OK, newIntent);
		finish();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
	}

	@Override
	public void forceUpdate(String msg) {
	}

	@Override
	public void refreshFailingUrl() {
		// The bridge reaches this from a JavaScript call, which does not arrive on the UI thread,
		// so the finish is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customBackClick();
			}
		});
	}

}
