/*
 * Downloads file groups through the HostApp cache calls against a MockWebServer. Its dispatcher
 * holds the first request for a.txt, f.txt and h.txt on a latch, so the test can pause and resume
 * a group while that file is still in flight. AppPage.until runs the main looper and hands
 * DownloadManager starts to one service instance. Exceptions thrown on any thread are collected
 * and must stay empty. The list of request paths, checked at the end of each part, fixes which
 * files were fetched, in what order and how often.
 */
package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.download.group.CacheDownloadManager;
import com.library.android.widget.plug.download.group.DownloadFileService;
import com.library.android.widget.plug.download.group.DownloadTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
     * downloads what it lacks. The service given its task manager again while a file is on its way
     * starts no second download beside it.
     */
    @Test
    public void aGroupResumedWhileItsPausedFileStillDownloadsEndsWithBothFiles() throws Exception {
        // Each held path has a latch with count 1, so only the first request for that path waits.
        Map<String, CountDownLatch> resumed = Map.of("/a.txt", new CountDownLatch(1), "/f.txt", new CountDownLatch(1),
                "/h.txt", new CountDownLatch(1));
        List<String> requested = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requested.add(request.getPath());
                CountDownLatch held = resumed.get(request.getPath());
                // first is true only while that path's latch is still up. Later requests for the
                // same path are answered at once.
                boolean first = held != null && held.getCount() > 0;
                if (first) {
                    held.await();
                }
                // The held f.txt request answers 500, so that file fails and is fetched again.
                // This is why "/f.txt" appears twice in the expected list.
                return new MockResponse().setResponseCode(first && request.getPath().equals("/f.txt") ? 500 : 200)
                        .setBody("body of " + request.getPath());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Exceptions from background threads are collected here. The loop stops waiting as soon as
        // one arrives, and the empty-list assertion then shows what was thrown.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        for (String first : new String[]{"a", "f"}) {
            // userId, appId and primaryId identify the group, and the same text goes to
            // cacheFiles, cachePause and cacheResume so all three address one group.
            String group = "\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"" + first + "\"";
            hostApp.cacheFiles("{" + group + ",\"totalLength\":1,\"jsCallback\":\"onGroup\","
                    + "\"fileInfo\":\"" + CacheGroupTest.files(server, first, "v1", "b", "v1") + "\"}");
            // Returns once the first file's request has reached the server, where the dispatcher
            // holds it.
            page.until(() -> requested.contains("/" + first + ".txt"), DownloadManager.class);
            hostApp.cachePause("{" + group + ",\"htmlCallback\":\"onPause\"}");
            hostApp.cacheResume("{" + group + ",\"htmlCallback\":\"onResume\"}");
            // The resume callback comes back with success before the held file is released.
            assertEquals("onResume({\"success\":true},true)", page.lastScript());
            // Releases the held request: a.txt gets 200, f.txt gets 500.
            resumed.get("/" + first + ".txt").countDown();

            // The group is done when its progress script shows speed 0.0 and status 10.
            page.until(() -> !thrown.isEmpty() || page.lastScript().contains("\"primaryId\":\"" + first + "\",\"speed\":0.0,\"status\":10"),
                    DownloadManager.class);
            assertEquals(List.of(), thrown);
            File folder = new File(page.app.getExternalCacheDir(), "zhwj/files/download/u1/a1/" + first);
            assertTrue(new File(folder, first + ".txt").isFile());
            assertTrue(new File(folder, "b.txt").isFile());
        }
        // Group a fetches a.txt once, then b.txt. Group f fetches f.txt, then f.txt again after
        // the 500, then b.txt. That makes five requests in all.
        assertEquals(List.of("/a.txt", "/b.txt", "/f.txt", "/f.txt", "/b.txt"), requested);

        // The download service gets its task manager again (as on a new binding) while a file is
        // on its way: it starts no second download beside it.
        String group = "\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"h\"";
        hostApp.cacheFiles("{" + group + ",\"totalLength\":1,\"jsCallback\":\"onGroup\","
                + "\"fileInfo\":\"" + CacheGroupTest.files(server, "h", "v1", "c", "v1") + "\"}");
        page.until(() -> requested.contains("/h.txt"), DownloadManager.class);
        // The model id joins userId, appId and primaryId with underscores: u1, a1 and h give
        // "u1_a1_h".
        DownloadTaskManager manager = CacheDownloadManager.getInstance(page.app).getDownloadModel("u1_a1_h").getDownloadTaskManager();
        // The service is read from the manager's private field. It is then handed the same manager
        // through its binder, as a new binding would do.
        DownloadFileService service = ReflectionHelpers.getField(manager, "mService");
        ((DownloadFileService.DownloadFileServiceBinder) service.onBind(new Intent())).setTaskManager(manager);
        // Gives a second download half a second to appear. subList(5) keeps only the requests made
        // after the five from groups a and f.
        Thread.sleep(500);
        // Only the held h.txt has been requested so far.
        assertEquals(List.of("/h.txt"), requested.subList(5, requested.size()));
        resumed.get("/h.txt").countDown();
        page.until(() -> page.lastScript().contains("\"primaryId\":\"h\",\"speed\":0.0,\"status\":10"), DownloadManager.class);
        // Once released, h.txt completes and c.txt follows, and each is requested only once.
        assertEquals(List.of("/h.txt", "/c.txt"), requested.subList(5, requested.size()));
        server.shutdown();
    }
}
