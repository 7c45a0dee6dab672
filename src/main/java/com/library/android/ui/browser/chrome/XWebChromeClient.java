/*
 * Shows a page's fullscreen video by laying the WebView's custom view over the whole window, and
 * removes it again on hide. On show, the view goes into a black FullscreenHolder added to the
 * decor view, FLAG_FULLSCREEN is set and landscape is forced. On hide, the holder is removed, the
 * flag is cleared, the WebView is told the view is hidden and portrait is forced. A non-null
 * customView marks fullscreen as active, so shows and hides must alternate.
 */
package com.library.android.ui.browser.chrome;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.library.android.ui.container.basic.JsContainer;

/**
 * 支持全屏视频播放的 WebChromeClient
 */
public class XWebChromeClient extends XBaseWebChromeClient {

    /**
     * These shared match-parent params are used both for the view inside the holder and for the
     * holder inside the decor view.
     */
    protected final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;

    public XWebChromeClient(JsContainer jsContainer) {
        super(jsContainer);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // An empty full-size frame is returned, so the view shown while video loads is blank.
        FrameLayout frameLayout = new FrameLayout(jsContainer.getCurrentActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) jsContainer.getCurrentActivity().getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(jsContainer.getCurrentActivity());
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        // Setting customView here arms the guard above against a second show and lets
        // hideCustomView proceed.
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        jsContainer.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //全屏的时候就横屏了
    }

    private void hideCustomView() {
        // A hide without a matching show is ignored, which also keeps the null customViewCallback
        // from being called.
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) jsContainer.getCurrentActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The WebView is told the view is gone only after local state is cleared, so a new show
        // arriving from that callback is accepted.
        customViewCallback.onCustomViewHidden();
        jsContainer.getXEngine().setVisibility(View.VISIBLE);
        jsContainer.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //退出全屏的时候更改为正常竖屏
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the FLAG_FULLSCREEN bit: passing 0 clears it and shows the status
        // bar, and passing the flag sets it and hides the bar.
        final int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        jsContainer.getCurrentActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 全屏容器，拦截所有触摸事件
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch stops taps from falling through to the page under the
            // fullscreen video.
            return true;
        }
    }
}
