/*
 * Keeps one OkHttp WebSocket connection and passes its events on to every registered callback,
 * each stored under an integer callback id. connectWebSocket builds a listener whose handlers loop
 * over the callback map, then opens the socket with the shared request client. sendMessage and
 * closeWebSocket act on the socket held in the field, and the listener's onClosed clears that
 * field. Callbacks added before connecting are the ones that can see onOpen.
 */
package com.library.android.widget.plug.websocket;

import com.library.android.widget.plug.request.helper.RequestHelper;
import com.library.android.widget.plug.websocket.model.WebSocketCallbacker;

import java.util.HashMap;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketManager {
    private static WebSocketManager instance;
    private HashMap<Integer, WebSocketCallbacker> webSocketCallbackers = new HashMap<>();
    private WebSocketListener webSocketListener;
    private WebSocket webSocket;
    private OkHttpClient client;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private WebSocketManager() {

    }

    public boolean isContain(int callbackId) {
        return webSocketCallbackers.containsKey(callbackId);
    }

    public WebSocketCallbacker getWebSocketCallbacker(int callbackId) {
        return webSocketCallbackers.get(callbackId);
    }

    /**
     * A second put with the same id replaces the earlier callback, so each id holds at most one
     * callback.
     */
    public void addWebSocketCallbacker(int callbackId, WebSocketCallbacker webSocketCallbacker) {
        webSocketCallbackers.put(callbackId, webSocketCallbacker);
    }

    /**
     * Each call overwrites the client, listener and socket fields without closing a socket that is
     * already stored.
     */
    public void connectWebSocket(String url) {
        client = RequestHelper.getRequestClient();

        webSocketListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Every registered callback gets each event, in HashMap key order, which need not
                // match the order in which callbacks were added.
                for (int key : webSocketCallbackers.keySet()) {
                    WebSocketCallbacker webSocketCallbacker = webSocketCallbackers.get(key);
                    webSocketCallbacker.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                for (int key : webSocketCallbackers.keySet()) {
                    WebSocketCallbacker webSocketCallbacker = webSocketCallbackers.get(key);
                    webSocketCallbacker.onMessage(text);
                }
            }

            // Binary frames reach no callback; only text frames are passed on.
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                for (int key : webSocketCallbackers.keySet()) {
                    WebSocketCallbacker webSocketCallbacker = webSocketCallbackers.get(key);
                    webSocketCallbacker.onClosing(code, reason);
                }
                // After the callbacks hear onClosing, this listener's own onClosed runs at once,
                // so they then get onClosed and the stored socket is cleared.
                onClosed(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                for (int key : webSocketCallbackers.keySet()) {
                    WebSocketCallbacker webSocketCallbacker = webSocketCallbackers.get(key);
                    webSocketCallbacker.onClosed(code, reason);
                }
                // With the field null, sendMessage and closeWebSocket do nothing until the next
                // connectWebSocket.
                WebSocketManager.this.webSocket = null;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                for (int key : webSocketCallbackers.keySet()) {
                    WebSocketCallbacker webSocketCallbacker = webSocketCallbackers.get(key);
                    webSocketCallbacker.onError(t.getMessage());
                }
                // A failure reaches the callbacks as onError with the throwable's message, which
                // may be null. It is then routed through onClosing with code 1000 and reason
                // "closing", so the callbacks also get onClosing and onClosed, and the field is
                // cleared.
                onClosing(webSocket, 1000, "closing");
            }
        };
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, webSocketListener);
    }

    public void closeWebSocket() {
        // Read once: cancel() ends in onClosed on OkHttp's thread, which clears the field.
        WebSocket webSocket = this.webSocket;
        if (webSocket != null) {
            webSocket.cancel();
            webSocket.close(1000, "close webSocket");
        }
    }

    public void sendMessage(String text) {
        // Text sent while no socket is stored is dropped without notice, and the boolean that send
        // returns is ignored.
        if (webSocket != null) {
            webSocket.send(text);
        }
    }

}
