/*
 * Drives the page bridge's WebSocket calls against a local mock server that upgrades one request
 * to a socket, sends a greeting when it opens and collects what it receives. The callback names
 * are registered first, then a connect, a send and a close are checked against the scripts the
 * page receives. After the close, a plain HTTP request through RequestApp must still succeed, and
 * a connect to a path that answers with a plain body must call the error function ending in false.
 */
package com.library.android.widget.plug.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.browser.bridge.RequestJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketJobTest {

    /**
     * Each socket event reaches the page function set for it; a socket does not stop the
     * requests that share its client; a failed connect reaches the error function.
     */
    @Test
    public void eachSocketEventReachesItsPageCallback() throws Exception {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Filled by the mock server's listener thread and read here with a timed poll.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The greeting the server sends on open, which the page's message callback must
                // receive.
                webSocket.send("hello page");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        }));

        hostApp.onWebSocketOpen("onOpen");
        hostApp.onWebSocketMessage("onMessage");
        hostApp.onWebSocketClosing("onClosing");
        hostApp.onWebSocketClosed("onClosed");
        hostApp.onWebSocketError("onSocketError");
        // The server's http URL with its scheme changed to ws, so the connect goes to the queued
        // upgrade.
        hostApp.connectWebSocket("{\"url\":\"" + server.url("/chat").toString().replace("http:", "ws:") + "\"}");
        assertEquals("onOpen(true)", page.await("onOpen("));
        assertEquals("onMessage('hello page',true)", page.await("onMessage("));
        hostApp.sendMessage("hi server");
        assertEquals("hi server", received.poll(10, TimeUnit.SECONDS));
        // An empty argument still closes with code 1000, which both the closing and the closed
        // callback report.
        hostApp.closeWebSocket("");
        assertTrue(page.await("onClosing(", "\"code\":1000").endsWith(",true)"));
        assertTrue(page.await("onClosed(", "\"code\":1000").endsWith(",true)"));

        // Answered through RequestApp after the socket has closed; its body must reach onData.
        server.enqueue(new MockResponse().setBody("after"));
        ((RequestJsBridge) page.bridge("RequestApp")).doRequest("{\"type\":\"1\",\"url\":\"" + server.url("/after")
                + "\",\"success\":\"onData\",\"error\":\"onFail\"}");
        assertEquals("onData('after',true)", page.await("onData("));

        // This response has no upgrade, so the handshake fails and the error function is called.
        server.enqueue(new MockResponse().setBody("no socket here"));
        hostApp.connectWebSocket("{\"url\":\"" + server.url("/plain") + "\"}");
        assertTrue(page.await("onSocketError(").endsWith(",false)"));
        server.shutdown();
    }
}
