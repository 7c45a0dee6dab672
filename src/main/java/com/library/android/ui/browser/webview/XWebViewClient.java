/*
 * Connects a WebView's page lifecycle to a JsContainer. On page start it injects a window.happ
 * object and arms a load timeout that onPageFinished disarms; if the timeout fires, it reports a
 * connect error for the current URL through the legacy onReceivedError. Each intercepted request
 * first reports online/offline changes to page JavaScript, then is answered by CDRRouter, with
 * tagged responses passed on to CDRDistribution. Main-frame errors record the failing URL and open
 * ErrorActivity when the properties file enables it, and SSL errors cancel the load.
 */
package com.library.android.ui.browser.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.cache.CDRDistribution;
import com.library.android.ui.browser.cache.CDRRouter;
import com.library.android.ui.container.basic.JsContainer;
import com.library.android.ui.error.activity.ErrorActivity;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.zennotec.happ.base.BaseBeatManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description X引擎封装的WebViewClient
 */
public class XWebViewClient extends WebViewClient {
    
    /*****出现引擎错误时，是否跳转到错误界面*****/  
    private static boolean forwardErrorPage;
    static {

        // Read once when the class loads; BooleanUtils.toBoolean yields true only for values such
        // as "true", "on" or "yes", so a missing key gives false.
        try {
            forwardErrorPage = BooleanUtils.toBoolean(WidgetPropertiesUtils
                    .getProperty("widgets/widgets-config.properties",
                            "webview.forward.errorpage"));

        } catch (Exception e) {
           forwardErrorPage = false;
           WidgetLogger.e(e.getMessage());
        }
    }
    
    /**
     * Supplies the current activity, the JS callback names and the XEngine view used by error
     * handling and network reporting.
     */
    protected JsContainer jsContainer;
    /**
     * errorCounter is not used; netStatus "0" means no state has been reported yet.
     */
    private int errorCounter = 0;
    /**
     * "1" means online and "2" offline; comparing against the last value makes JavaScript hear
     * only changes.
     */
    private String netStatus = "0";
    
    /**
     * A single runnable per client, so every start and stop acts on the same pending post.
     */
    private TimeoutThread timeoutThread;
    
    /**
     * Milliseconds, so the default waits 15 seconds; it is read each time the timeout is armed.
     */
    private int coreTimeoutLimit = 15000;
    
    /**
     * Still null when TimeoutThread is built, so the timeout handler binds to the Looper of the
     * thread constructing this client.
     */
    private Handler uiHandler = null;
    
    /**
    *功能描述 构造函数
    *@param jsContainer js容器句柄
    */
    public XWebViewClient(JsContainer jsContainer) {
     this.jsContainer = jsContainer;
     // new Handler() needs a Looper on the current thread, so this client must be constructed on a
     // looper thread such as the main thread.
     this.timeoutThread = new TimeoutThread();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Arms the timeout before loading proceeds; removeCallbacks in stopTimeoutThread clears
        // every pending post of the runnable, including ones from repeated starts.
        timeoutThread.startTimeoutThread();
        // A javascript: URL runs the snippet in the current page, defining window.happ for page
        // scripts.
        view.loadUrl(
                new StringBuffer("javascript:").append("var happ = {agent:'HappAndroid',name:'Happ',version:'4.0.0'}")
                        .append(";window.happ = happ;").toString());
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        timeoutThread.stopTimeoutThread();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only an error whose URL matches the end of the view's current URL, ignoring case, is
        // treated as a page failure; subresource errors go to the default handling.
        if (StringUtils.endsWithIgnoreCase(view.getUrl(), failingUrl)) {
            // The failing URL is stored on the container before ErrorActivity starts, so it is
            // available after returning from the error screen.
            jsContainer.setFailingUrl(failingUrl);
            Intent myIntent = new Intent();
            myIntent.setClass(jsContainer.getCurrentActivity(), ErrorActivity.class);
            myIntent.putExtra("url", "file:///android_asset/happ/views/error/error.html");
            // The intent is built either way, but ErrorActivity starts only when
            // webview.forward.errorpage is enabled.
            if (forwardErrorPage) {
                jsContainer.getCurrentActivity().startActivityForResult(myIntent, JsActivity.ERROR_ACTIVITY_REQUSET_CODE);
            }
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Sends the newer callback through the legacy overload so both API paths share the
        // error-page logic; super is not called, as its default sends a main-frame error through
        // the legacy overload a second time.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @SuppressWarnings("deprecation")
	@Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            JSONObject netStatusObj =  new JSONObject();
        
        // 网络状态监听
            if (!BaseBeatManager
                    .getInstance()
                    .isOnline(
                            OutletCenter.getHappOutlet()
                                    .getApplication())) {
                // Example: first offline request moves "0" to "2" and sends one callback; later
                // offline requests send none; going back online moves "2" to "1" and sends one
                // more.
                if (!"2".equals(netStatus)) {
                    netStatus = "2";
                    netStatusObj.put("callback",
                            jsContainer.getJsCallBack()
                                    .getJsCallbackNetworkStatusListener("2"));
                    jsContainer.getXEngine().success(netStatusObj);
                }
            }
            else {
                if (!"1".equals(netStatus)) {
                    netStatus = "1";
                    netStatusObj.put("callback",
                            jsContainer.getJsCallBack()
                                    .getJsCallbackNetworkStatusListener("1"));
                    jsContainer.getXEngine().success(netStatusObj);
                }
                netStatus = "1";
        }
        
        // CDRRouter chooses the response from the activity's assets; a null result lets the
        // WebView fetch the resource itself.
        WebResourceResponse wr = CDRRouter.route(view,
                jsContainer.getCurrentActivity().getAssets(), request);
        
        // The reason phrase "HappCdrResponseTag" marks responses that need a second decision by
        // CDRDistribution before being returned.
        if (wr != null && wr.getReasonPhrase() != null && StringUtils.equals(wr.getReasonPhrase(), "HappCdrResponseTag")) { //后情缓存决策
            wr = CDRDistribution.afterDistributeSuperResponse(view, request, wr);
        }
        return wr;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            WebResourceRequest request) {

        String url = request.getUrl().toString();
        // Returning false lets the WebView load these schemes itself; "ftp" has no colon, so any
        // URL starting with ftp matches. Other schemes go to super, which calls the String
        // overload below.
        if( StringUtils.startsWithIgnoreCase(url, "http:") ||
        		StringUtils.startsWithIgnoreCase(url, "https:") ||
        		StringUtils.startsWithIgnoreCase(url, "ftp")){
        	return false;
        }
       
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        
        // When the URL is non-empty and there is no hit-test result, the URL is loaded in this
        // same view and true claims the navigation.
        WebView.HitTestResult htr = view.getHitTestResult();
        if (!TextUtils.isEmpty(url) && htr == null) {
            view.loadUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @SuppressWarnings("deprecation")
	private WebResourceResponse getCssWebResourceResponseFromString() {
        // Fixed inline stylesheet wrapped as a UTF-8 CSS response.
        return getUtf8EncodedCssWebResourceResponse(
                new StringBufferInputStream("body { background-color: #F781F3; }"));
    }

    /**
     * Returns null when style.css cannot be opened from the activity's assets.
     */
    private WebResourceResponse getCssWebResourceResponseFromAsset() {
        WebResourceResponse response = null;
        try {
            response = getUtf8EncodedCssWebResourceResponse(jsContainer.getCurrentActivity().getAssets().open("style.css"));
        } catch (IOException e) {
            response = null;
        }
        return response;
    }

    /**
     * Every CSS response built here is typed text/css with UTF-8 encoding.
     */
    private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
        return new WebResourceResponse("text/css", "UTF-8", data);
    }
    
    /**
     * Any certificate error cancels the load instead of proceeding.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // 证书校验失败时拒绝加载
        handler.cancel();
    }
    
    /**
     * A Runnable posted to a Handler, not a separate thread; it runs on the Handler's Looper
     * thread.
     */
    private class TimeoutThread implements Runnable {

        private Handler handler = null;
        public TimeoutThread() {
            this.handler = (uiHandler == null) ? new Handler() : uiHandler;
        }

        @Override
        public void run() {
            try {
                // A Looper is prepared only when the running thread has none.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // The current view URL is passed as the failing URL, so the suffix check in
                // onReceivedError passes and the error-page path runs.
                XWebViewClient.this.onReceivedError(
                        XWebViewClient.this.jsContainer.getXEngine(),
                        WebViewClient.ERROR_CONNECT, "超时",
                        XWebViewClient.this.jsContainer.getXEngine()
                                .getUrl());
                stopTimeoutThread();
            } catch (Exception e) {
                WidgetLogger.e("XWebViewClient", e);
            }
        }

        public void startTimeoutThread() {
            WidgetLogger.i("startTOT", "最大超时时间是：" + coreTimeoutLimit);
            // The delay is read at post time, so setTimeoutLimit affects only later page starts.
            handler.postDelayed(this, coreTimeoutLimit);
        }

        public void stopTimeoutThread() {
            WidgetLogger.i("stopTOT", "stopTimeoutThread，停止");
            handler.removeCallbacks(this);
        }
    }
    
    /**
     * Milliseconds; takes effect the next time onPageStarted arms the timeout.
     */
    public void setTimeoutLimit(int timeoutLimit) {
        this.coreTimeoutLimit = timeoutLimit;
    }
}
