package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class CacheGroupRulesTest {

    @Test
    public void failuresRetryEndAndCancelCleanlyAndUnreadableParamsAnswerThePage() throws Exception {
        // The dispatcher runs on server threads, so the counters are atomic.
        AtomicInteger flakyCalls = new AtomicInteger();
        AtomicInteger cutCalls = new AtomicInteger();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the first request for /flaky.txt gets a 500; later ones succeed, so
                // flakyCalls ends at 2.
                boolean fail = request.getPath().equals("/flaky.txt") && flakyCalls.incrementAndGet() == 1;
                if (request.getPath().equals("/cut.txt")) {
                    cutCalls.incrementAndGet();
                    // The headers and part of the 20000-byte body arrive before the connection
                    // drops, so the failure comes while the body is read, not on connect.
                    return new MockResponse().setBody("x".repeat(20000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                return new MockResponse().setResponseCode(fail ? 500 : 200).setBody("body of " + request.getPath());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        int closed;
        // The socket is closed as soon as the block ends, so nothing in the test listens on this
        // port and connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        // Group p3 has a file nobody serves (a transport error, retried four times): it ends as
        // partly failed (11) and the queue goes on to p2, whose file fails once and then downloads.
        String dead = CacheGroupTest.files(server, "a", "v1", "dead", "v1").replace(server.url("/dead.txt").toString(),
                "http://127.0.0.1:" + closed + "/dead.txt");
        hostApp.cacheFiles("{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p3\",\"totalLength\":1,"
                + "\"jsCallback\":\"onP3\",\"fileInfo\":\"" + dead + "\"}");
        hostApp.cacheFiles("{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p2\",\"totalLength\":1,"
                + "\"jsCallback\":\"onP2\",\"fileInfo\":\"" + CacheGroupTest.files(server, "b", "v1", "flaky", "v1") + "\"}");
        // p3 was queued first, so by the time p2 reports 10, p3 has ended and its status below is
        // final.
        page.until(() -> page.lastScript().startsWith("onP2(") && page.lastScript().contains("\"status\":10"), DownloadManager.class);
        // One 500 and then one successful download.
        assertEquals(2, flakyCalls.get());
        hostApp.getAllCacheTask("{\"htmlCallback\":\"onTasks\"}");
        assertTrue(page.lastScript(), page.lastScript().matches(".*\"taskId\":\"u1_a1_p3\",\"status\":11}.*"));
        assertEquals(11, stored("u1_a1_p3"));

        // Group p4's file comes cut short each time (its read fails): each try fails it once, so
        // it is tried five times in all, and the group ends failed (9), as stored.
        hostApp.cacheFiles("{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p4\",\"totalLength\":1,"
                + "\"jsCallback\":\"onP4\",\"fileInfo\":\"" + CacheGroupTest.files(server, "cut", "v1") + "\"}");
        page.until(() -> page.lastScript().startsWith("onP4(") && page.lastScript().contains("\"status\":9"), DownloadManager.class);
        // The first try and four retry rounds, the same count as the 404s in the resume test.
        assertEquals(5, cutCalls.get());
        assertEquals(9, stored("u1_a1_p4"));

        // Cancelling the failed group deletes the files it had downloaded.
        File folder = new File(page.app.getExternalCacheDir(), "zhwj/files/download/u1/a1/p3");
        // a.txt of the partly failed group exists here, so the check after cancelling shows the
        // cancel removed downloaded files.
        assertTrue(new File(folder, "a.txt").isFile());
        hostApp.cacheCancel("{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p3\",\"htmlCallback\":\"onCancel\"}");
        assertEquals("onCancel({\"success\":true},true)", page.lastScript());
        assertFalse(folder.exists());

        // A value the task cannot take (totalLength is a number): each method answers the page's
        // callback with the error instead of failing on the task it could not build.
        String bad = "{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p2\",\"totalLength\":\"six\","
                + "\"htmlCallback\":\"onBad\",\"jsCallback\":\"onBad\"}";
        for (String method : new String[]{"cacheUpdate", "cacheUpdateIncremental", "cacheCancel", "cacheRemove",
                "cachePause", "cacheResume", "getAllCacheTask", "registDownloadFilesListener", "getRmsid", "generateAccessCode"}) {
            UIJsBridge.class.getMethod(method, String.class).invoke(hostApp, bad);
            assertEquals(method, "onBad({\"msg\":\"参数解析异常\",\"success\":false},false)", page.lastScript());
            // This replaces the last script with a call to reset, so a method that sends no answer
            // fails its own assertion instead of passing on the previous method's script.
            hostApp.memcacheGet("{\"key\":\"none\",\"jsCallback\":\"reset\"}");
        }
        server.shutdown();
    }

    /** The group's status as the download database holds it. */
    private static int stored(String taskId) {
        try (Cursor row = GreenDaoUtils.getDownloadDaoSession().getDatabase()
                .rawQuery("SELECT STATUS FROM CACHE_DOWNLOAD_TASK WHERE TASK_ID = ?", new String[]{taskId})) {
            assertTrue(taskId, row.moveToFirst());
            return row.getInt(0);
        }
    }
}
