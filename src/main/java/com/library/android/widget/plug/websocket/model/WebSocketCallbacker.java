/*
 * Receives the text-frame and lifecycle events that WebSocketManager passes to each registered
 * callback.
 */
package com.library.android.widget.plug.websocket.model;

public interface WebSocketCallbacker {
    void onOpen();

    void onMessage(String text);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onError(String text);
}
