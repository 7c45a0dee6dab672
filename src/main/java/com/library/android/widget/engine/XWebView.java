/*
 * Hosts web pages and serves as the XEngine that sends native results back to page scripts.
 * success, error, cancel and logger each turn their input into a script string through
 * execJavascript, which posts evaluation to the UI thread of the Activity owning the view. A thin
 * progress bar is added as a child view and moved on every scroll so it stays at the top of the
 * visible area, and scroll offsets are also forwarded to an optional listener. Script interfaces
 * go to the hosting XContainer when there is one.
 */
package com.library.android.widget.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.R;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.engine.basic.XEngine;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.library.android.widget.utils.settings.WidgetDiptoPxUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 嵌入式引擎-WebView
 *
 */
public class XWebView extends WebView implements XEngine {

    protected ProgressBar progressbar;

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.widget_webview_progress_bar_horizontal));
        // 设置加载进度条最小高度
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, WidgetDiptoPxUtils.dip(context, 0), 0, 0);
        progressbar.setLayoutParams(lp);
        // WebView is an AbsoluteLayout, so the bar is placed at the x and y held in its layout
        // params, starting at the top-left corner.
        addView(progressbar);


        initHappInfo();
    }

    /**
     * 设置UA
     */
    private void initHappInfo() {
        String ua = getSettings().getUserAgentString();
        // Appends a space and the literal HappAndroid4.0.0 to the default agent string of this
        // view's own settings.
        ua = ua + " HappAndroid".concat("4.0.0");
        getSettings().setUserAgentString(ua);
    }

    @Override
    public void loadUrl(String url) {

        super.loadUrl(url);
    }

    /**
     * 监听滚动
     */
    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        // 加载进度条的跟着滚动
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        // The bar's absolute position tracks the scroll offset, so it stays pinned to the top of
        // the visible region instead of scrolling off with the page.
        lp.x = newX;
        lp.y = newY;
        progressbar.setLayoutParams(lp);

        // 回调滚动的代理
        if (this.onScrollChangedListener != null) {
            // The listener gets the delta first, then the raw positions; scrolling with x at 0 and
            // y from 100 to 130 yields onScroll(0, 30), then onScroll(0, 130, 0, 100).
            onScrollChangedListener.onScroll(newX - oldX, newY - oldY);
            onScrollChangedListener.onScroll(newX, newY, oldX, oldY);
        }

        super.onScrollChanged(newX, newY, oldX, oldY);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public OnScrollChangedListener getOnScrollChangedCallback() {
        return onScrollChangedListener;
    }

    /**
     * 自定义滚动响应
     */
    public static interface OnScrollChangedListener {
        void onScroll(int deltaX, int deltaY);

        void onScroll(int newX, int newY, int oldX, int oldY);
    }

    ;

    public void setOnScrollChangedCallback(
            final OnScrollChangedListener callback) {
        this.onScrollChangedListener = callback;
    }

    /**
     * 获取组件：加载进度条（自定义用引擎）
     *
     * @return
     */
    public ProgressBar getProgressBar() {
        return progressbar;
    }

    /***********************────自定义px相关JS────**************************/

    @Override
    public void addComponentBridge(Object webPx, String callName) {
        // Calls WebView's own method directly, because this class's override would hand the object
        // back to the container again.
        super.addJavascriptInterface(webPx, callName);

    }

    /**
     * 转换器相关回调函数
     */
    @Override
    public void addJavascriptInterface(Object px, String callName) {
        // Routes through the container only when the view's context implements XContainer;
        // otherwise the object is registered on this WebView itself.
        if (getContext() instanceof XContainer) {
            ((XContainer) getContext()).addComponentBridge(px, callName);
        } else {
            super.addJavascriptInterface(px, callName);
        }
    }

    /**
     * console类的处理
     *
     * @param flag
     * @param str
     */
    @Override
    public void logger(int flag, String str) {

        // Negative flags and blank messages produce no script at all.
        if (flag < 0) { // 不输出
            return;
        }

        if (StringUtils.isBlank(str)) { // 没有信息不输出
            return;
        }

        String js = "";
        switch (flag) {
            case WidgetPropertiesUtils.Properties.LOGGER_TYPE_DEBUG:
                js = "debug";
                break;
            case WidgetPropertiesUtils.Properties.LOGGER_TYPE_WARN:
                js = "warn";
                break;
            case WidgetPropertiesUtils.Properties.LOGGER_TYPE_ERROR:
                js = "error";
                break;
            default:
                break;
        }
        StringBuffer loggerJS = new StringBuffer();
        // The message reaches the console as a JS string literal, not as script code.
        loggerJS.append("javascript:console.").append(js).append("(").append(JSONObject.toJSONString(str)).append(")");
        // The javascript: prefix makes execJavascript strip it and run the console call as
        // written, with no isSuccess argument appended.
        execJavascript(true, loggerJS.toString(), null);
    }

    /**
     * 执行成功JS接口
     *
     * @param argsObj
     */
    @Override
    public void success(JSONObject argsObj) {

        // 回调函数没有则，不触发
        if (argsObj == null) {
            return;
        }
        // Nothing runs without a non-blank callback name; with only {"callback":"cb"} the page
        // gets cb(true).
        String callback = argsObj.getString("callback");
        if (StringUtils.isBlank(callback)) {
            return;
        }
        // params is passed only when the key is present and its value is non-blank; a blank value
        // falls through to the call carrying just the flag.
        if (argsObj.containsKey("params")) {
            String params = argsObj.getString("params");
            if (StringUtils.isNotBlank(params)) {
                execJavascript(true, callback, null, params);
                return;
            }
        }
        execJavascript(true, callback, null);
    }

    /**
     * 执行失败JS接口
     *
     * @param argsObj
     */
    @Override
    public void error(JSONObject argsObj) {

        // 回调函数没有则，不触发
        if (argsObj == null) {
            return;
        }
        String callback = argsObj.getString("callback");
        if (StringUtils.isBlank(callback)) {
            return;
        }
        if (argsObj.containsKey("params")) {
            String params = argsObj.getString("params");
            if (StringUtils.isNotBlank(params)) {
                // Same flow as success, but the trailing flag is false.
                execJavascript(false, callback, null, params);
                return;
            }
        }
        execJavascript(false, callback, null);
    }

    /**
     * 取消JS
     *
     * @param argsObj
     */
    @Override
    public void cancel(JSONObject argsObj) {

        // 回调函数没有则，不触发
        if (argsObj == null) {
            return;
        }
        String callback = argsObj.getString("callback");
        if (StringUtils.isBlank(callback)) {
            return;
        }
        if (argsObj.containsKey("params")) {
            String params = argsObj.getString("params");
            if (StringUtils.isNotBlank(params)) {
                execJavascript(true, callback, null, params);
                return;
            }
        }
        execJavascript(true, callback, null);
    }

    /**
     * 执行JS
     *
     * @param isSuccess      成功
     * @param jsFuncName     javascript:start 或者 start
     * @param resultCallback javascript的返回值
     * @param jsFuncParams   参数可以为多个
     */
    public void execJavascript(boolean isSuccess, String jsFuncName, ValueCallback<String> resultCallback, String... jsFuncParams) {

        final StringBuffer evalJsSB = new StringBuffer();

        // The prefix is detected case-sensitively but stripped ignoring case; in that branch the
        // rest runs verbatim, and jsFuncParams and isSuccess are not used.
        if (StringUtils.startsWith(jsFuncName, "javascript:")) {
            evalJsSB.append(StringUtils.removeStartIgnoreCase(jsFuncName, "javascript:"));
        } else {
            evalJsSB.append(jsFuncName);
            evalJsSB.append("(");
            for (String param : jsFuncParams) {
                // 看看是否是json，
                try {
                    // An argument that parses as a JSON object is re-serialized and inserted as an
                    // object literal; a null parse result becomes null.
                    JSONObject json = JSONObject.parseObject(param);
                    evalJsSB.append(json != null ? json.toJSONString() : "null");
                    evalJsSB.append(",");
                } catch (Exception e) {
                    // Text that fails to parse is inserted as a single-quoted, JavaScript-escaped
                    // string, so onDone with params abc becomes onDone('abc',true).
                    evalJsSB.append("\'").append(StringEscapeUtils.escapeJavaScript(param)).append("\'").append(",");
                }
            }
            // The flag always comes last, after the comma the loop leaves, so two params give
            // f(a,b,true).
            evalJsSB.append(isSuccess ? true : false);
            evalJsSB.append(")");
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            // The Runnable is posted through the context cast to Activity, so the view must be
            // built with an Activity context; WebView has to be driven from the UI thread.
            @Override
            public void run() {
                // evaluateJavascript exists from KitKat on and reports the result to
                // resultCallback; older versions load a javascript: URL, and resultCallback is
                // never called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(evalJsSB.toString(), resultCallback);
                } else {
                    loadUrl("javascript:" + evalJsSB.toString());
                }
            }
        });
    }


}
