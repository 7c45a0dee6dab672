/*
 * Exposes doRequest to JavaScript. The page passes a JSON string with a request type, url, method,
 * timeout, header, data and the names of its success and error callbacks. Only type 1 (HTTP) is
 * handled: the request goes through justRequest, and the response text or error JSON is wrapped
 * with the page's callback name and sent back through the engine. A callback is skipped when the
 * page gave no name for it.
 */
package com.library.android.widget.browser.bridge;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.http.asynchttp.AsyncHttpHelper.HttpMethod;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.plug.request.helper.HappOkhttpException;

import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;

/**
 * 请求网络桥接器
 */
public class RequestJsBridge extends RequestBridge {

    public RequestJsBridge(XContainer container) {
        super(container);
    }

    @JavascriptInterface
    public void doRequest(String param) {
        JSONObject params = null;
        // A blank argument becomes an empty object. It then defaults to type 1 and stops at the
        // url check without reporting anything, because no error callback is named.
        if (StringUtils.isBlank(param)) {
            params = new JSONObject();
        } else {
            params = JSONObject.parseObject(param);
        }

        int type = HAPP_REQUEST_HTTP;
        if (params.containsKey("type")) {
            String typeString = params.getString("type");
            try {
                // An unparsable type such as "abc" keeps the default of 1 instead of failing.
                type = Integer.parseInt(typeString);
            } catch (Exception e) {
            }
        }
        switch (type) {
        case HAPP_REQUEST_HTTP:
            doHttpRequest(params);
            break;

        default:
            error(params, "传入的type错误");
            break;
        }

    }

    private void doHttpRequest(final JSONObject params) {
        String url = params.getString("url");
        if (StringUtils.isBlank(url)) {
            error(params, "url解析有误，请确认");
            return;
        }
        HttpMethod method = HttpMethod.Get;
        // Only the exact lowercase "post" selects POST; "POST" or any other value falls back to
        // GET.
        if ("post".equals(params.getString("method")))
            method = HttpMethod.Post;
        int timeout = 15000;
        try {
            // A missing timeout makes getString return null, and parseInt then throws, so the
            // 15000 ms default is kept; a non-numeric value keeps it the same way.
            timeout = Integer.parseInt(params.getString("timeout"));
        } catch (Exception e) {
        }
        JSONObject data = params.getJSONObject("data");
        JSONObject headers = params.getJSONObject("header");
        justRequest(url, method, headers, timeout, data, new AsyncHttpResponseJsonHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // Only the plain-text success reaches the page; onAsyncSuccess does nothing.
                RequestJsBridge.this.success(params, responseString);
            }

            @Override
            public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {

            }

            @Override
            public void onAsyncFailure(int statusCode, Headers headers, JSONObject errorResponse,
                HappOkhttpException exception) {
                // A null error body is reported with null params.
                RequestJsBridge.this.error(params, errorResponse == null ? null : errorResponse.toJSONString());
            }
        });
    }

    /**
     * Builds {callback, params} from the page's success name and passes it to the inherited
     * success(JSONObject), which forwards it to the engine.
     */
    private void success(JSONObject params, String msg) {
        String successCallback = params.getString("success");
        if (StringUtils.isBlank(successCallback)) {
            return;
        }
        JSONObject callback = new JSONObject();
        callback.put("callback", successCallback);
        callback.put("params", msg);
        success(callback);
    }

    private void error(JSONObject params, String msg) {
        String errorCallback = params.getString("error");
        if (StringUtils.isBlank(errorCallback)) {
            return;
        }
        JSONObject callback = new JSONObject();
        callback.put("callback", errorCallback);
        callback.put("params", msg);
        error(callback);
    }
}
