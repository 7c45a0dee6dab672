package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CacheGroupPausedFileTest {

    /**
     * Pausing does not stop the file on its way, so its request ends after the resume: with the
     * file (group a) or failed (group f). That round ends quietly, and the group, queued again,
     * downloads what it lacks.
     */
    @Test
    public void aGroupResumedWhileItsPausedFileStillDownloadsEndsWithBothFiles() throws Exception {
        Map<String, CountDownLatch> resumed = Map.of("/a.txt", new CountDownLatch(1), "/f.txt", new CountDownLatch(1));
        List<String> requested = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requested.add(request.getPath());
                CountDownLatch held = resumed.get(request.getPath());
                boolean first = held != null && held.getCount() > 0;
                if (first) {
                    held.await();
                }
                return new MockResponse().setResponseCode(first && request.getPath().equals("/f.txt") ? 500 : 200)
                        .setBody("body of " + request.getPath());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        for (String first : new String[]{"a", "f"}) {
            String group = "\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"" + first + "\"";
            hostApp.cacheFiles("{" + group + ",\"totalLength\":1,\"jsCallback\":\"onGroup\","
                    + "\"fileInfo\":\"" + CacheGroupTest.files(server, first, "v1", "b", "v1") + "\"}");
            page.until(() -> requested.contains("/" + first + ".txt"), DownloadManager.class);
            hostApp.cachePause("{" + group + ",\"htmlCallback\":\"onPause\"}");
            hostApp.cacheResume("{" + group + ",\"htmlCallback\":\"onResume\"}");
            assertEquals("onResume({\"success\":true},true)", page.lastScript());
            resumed.get("/" + first + ".txt").countDown();

            page.until(() -> !thrown.isEmpty() || page.lastScript().contains("\"primaryId\":\"" + first + "\",\"speed\":0.0,\"status\":10"),
                    DownloadManager.class);
            assertEquals(List.of(), thrown);
            File folder = new File(page.app.getExternalCacheDir(), "zhwj/files/download/u1/a1/" + first);
            assertTrue(new File(folder, first + ".txt").isFile());
            assertTrue(new File(folder, "b.txt").isFile());
        }
        assertEquals(List.of("/a.txt", "/b.txt", "/f.txt", "/f.txt", "/b.txt"), requested);
        server.shutdown();
    }
}
