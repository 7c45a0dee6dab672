/*
 * Forwards WebSocket events for one page container to JavaScript. Each event method wraps the
 * callback name set for that event, plus the event data, into a JSON object and passes it to the
 * container's engine. Failures go through error() and every other event through success().
 * Callback names come from the setters; an event whose name was never set passes null as its
 * callback.
 */
package com.library.android.ui.websocket;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.plug.websocket.model.WebSocketCallbacker;

/**
 * 一个页面容器的 WebSocket 订阅者：把每个 socket 事件转给页面设置的 JS 回调，没有设置的事件不回调
 */
public class WebSocketSubscriber implements WebSocketCallbacker {

    /**
     * Each event fetches the engine from this container again rather than caching it.
     */
    private XContainer mContainer;
    private String onOpenCallback;
    private String onClosedCallback;
    private String onErrorCallback;
    private String onMessageCallback;
    private String onClosingCallback;

    public WebSocketSubscriber(XContainer container) {
        mContainer = container;
    }

    @Override
    public void onOpen() {
        mContainer.getXEngine().success(callbackJson(onOpenCallback, null));
    }

    @Override
    public void onMessage(String text) {
        mContainer.getXEngine().success(callbackJson(onMessageCallback, text));
    }

    @Override
    public void onClosing(int code, String reason) {
        // Closing and closed send the same params shape: code 1000 with reason "bye" becomes a
        // JSON string with code 1000 and reason "bye".
        mContainer.getXEngine().success(callbackJson(onClosingCallback, closeParams(code, reason)));
    }

    @Override
    public void onClosed(int code, String reason) {
        mContainer.getXEngine().success(callbackJson(onClosedCallback, closeParams(code, reason)));
    }

    @Override
    public void onError(String text) {
        // Only errors use the engine's error path, so the page receives them as failures.
        mContainer.getXEngine().error(callbackJson(onErrorCallback, text));
    }

    /**
     * The engine skips a blank callback, and calls it with no argument when params is blank.
     */
    private JSONObject callbackJson(String callback, String params) {
        JSONObject jsonCallback = new JSONObject();
        jsonCallback.put("callback", callback);
        jsonCallback.put("params", params);
        return jsonCallback;
    }

    private String closeParams(int code, String reason) {
        JSONObject params = new JSONObject();
        params.put("code", code);
        params.put("reason", reason);
        // Returned as text, so the same params slot that carries string messages can carry it.
        return params.toJSONString();
    }

    public void setOnOpenCallback(String onOpenCallback) {
        this.onOpenCallback = onOpenCallback;
    }

    public void setOnClosedCallback(String onClosedCallback) {
        this.onClosedCallback = onClosedCallback;
    }

    public void setOnErrorCallback(String onErrorCallback) {
        this.onErrorCallback = onErrorCallback;
    }

    public void setOnMessageCallback(String onMessageCallback) {
        this.onMessageCallback = onMessageCallback;
    }

    public void setOnClosingCallback(String onClosingCallback) {
        this.onClosingCallback = onClosingCallback;
    }

}
