/*
 * Two tests of the request path, both against a MockWebServer on 127.0.0.1. The first sends JSON
 * through the page's RequestApp bridge. Each call names url, method, data, header and the success
 * and error callback names. AppPage.await then runs the main looper until the page runs a script
 * containing the given parts. The second test calls HappOkhttpHelper directly under a plain
 * Application, using a handler subclass that only records cancellation. It then checks that a 5 s
 * core timeout cancels once the main looper's clock has moved 5 s.
 */
package com.library.android.widget.browser.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.AppPage;
import com.library.android.widget.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.library.android.widget.plug.request.helper.HappOkhttpException;
import com.library.android.widget.plug.request.helper.HappOkhttpHelper;
import com.library.android.widget.plug.request.helper.HappRequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestJobTest {

    /**
     * GET sends the data as its query and the page's headers; POST sends the data as a form; the
     * body goes to success. A bad type, a missing url, an error status and a server that cannot be
     * reached go to error.
     */
    @Test
    public void aRequestOnThePagesBehalfAnswersSuccessWithTheBodyOrError() throws Exception {
        AppPage page = new AppPage();
        RequestJsBridge requestApp = (RequestJsBridge) page.bridge("RequestApp");
        MockWebServer server = new MockWebServer();
        // Port 0 lets the server take any free port, so every url is built from server.url.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/items").toString();

        server.enqueue(new MockResponse().setBody("{\"items\":[1,2]}"));
        // type is the string "1" here and the number 1 in the POST call, and both are accepted.
        requestApp.doRequest("{\"type\":\"1\",\"url\":\"" + url + "\",\"method\":\"get\",\"data\":{\"page\":\"2\"},"
                + "\"header\":{\"X-Token\":\"abc\"},\"success\":\"onData\",\"error\":\"onFail\"}");
        // A JSON body reaches the success callback as an object literal, followed by true. Compare
        // the plain-text body in the POST call, which arrives quoted as 'saved'.
        assertEquals("onData({\"items\":[1,2]},true)", page.await("onData("));
        // takeRequest waits at most 1 s. If nothing arrived it returns null, and the assertions
        // after it fail.
        RecordedRequest get = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("GET", get.getMethod());
        // For GET, the data object becomes the query string: {"page":"2"} gives ?page=2.
        assertEquals("/items?page=2", get.getPath());
        assertEquals("abc", get.getHeader("X-Token"));

        server.enqueue(new MockResponse().setBody("saved"));
        requestApp.doRequest("{\"type\":1,\"url\":\"" + url + "\",\"method\":\"post\",\"data\":{\"name\":\"pen\"},"
                + "\"success\":\"onData\",\"error\":\"onFail\"}");
        assertEquals("onData('saved',true)", page.await("onData("));
        RecordedRequest post = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("name=pen", post.getBody().readUtf8());

        // type "2" goes to the error callback, whose last argument is false.
        requestApp.doRequest("{\"type\":\"2\",\"url\":\"" + url + "\",\"success\":\"onData\",\"error\":\"onFail\"}");
        assertTrue(page.await("onFail(").endsWith(",false)"));
        // A request with no url also goes to error.
        requestApp.doRequest("{\"type\":\"1\",\"success\":\"onData\",\"error\":\"onFail\"}");
        assertTrue(page.await("onFail(").endsWith(",false)"));

        // The 404 response's JSON body is handed to the error callback as an object, not as the
        // success body.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":\"no items\"}"));
        requestApp.doRequest("{\"type\":\"1\",\"url\":\"" + url + "\",\"success\":\"onData\",\"error\":\"onFail\"}");
        assertEquals("onFail({\"error\":\"no items\"},false)", page.await("onFail("));

        // After shutdown the connection fails, and the error payload carries statusCode 0. await
        // waits for a script holding both parts.
        server.shutdown();
        requestApp.doRequest("{\"type\":\"1\",\"url\":\"" + url + "\",\"success\":\"onData\",\"error\":\"onFail\"}");
        assertTrue(page.await("onFail(", "\"statusCode\":0").endsWith(",false)"));
    }

    /**
     * The request helper's calls that take no options send the request; a handler's core timeout
     * set to 5 s cancels its request once 5 s have passed.
     */
    @Test
    @Config(application = Application.class)
    public void callsWithoutOptionsAreSentAndTheCoreTimeoutKeepsItsLimit() throws Exception {
        // cancelRequest only sets a flag and both result callbacks do nothing. The test can
        // therefore see only whether a request was sent and whether the timeout cancelled it.
        class Callback extends AsyncHttpResponseJsonHandler {
            boolean cancelled;

            @Override
            public void cancelRequest(boolean mayInterruptIfRunning) {
                cancelled = true;
            }

            @Override
            public void onAsyncSuccess(int statusCode, Headers headers, JSONObject response) {
            }

            @Override
            public void onAsyncFailure(int statusCode, Headers headers, JSONObject errorResponse, HappOkhttpException exception) {
            }
        }
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // One response is queued for the GET and one for the POST.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        HappOkhttpHelper.getInstance().doAsyncGet(server.url("/items").toString(), new Callback());
        // The path has no query because doAsyncGet was given no params.
        assertEquals("/items", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        HappRequestParams params = new HappRequestParams();
        params.put("name", "pen");
        HappOkhttpHelper.getInstance().doAsyncPost(server.url("/items").toString(), params, new Callback());
        assertEquals("name=pen", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        // The server is shut down before the timeout part, which sends no request.
        server.shutdown();

        Callback timed = new Callback();
        // The core timeout is switched on with a 5000 ms limit. The cancel is expected once
        // onStart has run and 5 s of main-looper time have passed.
        timed.setCoreTimeout(true);
        timed.setCoreTimeoutLimit(5000);
        timed.onStart();
        // idleFor advances the main looper's clock 5 s and runs the tasks due in that span,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("not cancelled at its limit", timed.cancelled);
    }
}
