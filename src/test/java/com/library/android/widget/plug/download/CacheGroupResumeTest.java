/*
 * Checks that a cache group left failed in the download database is fetched again after a
 * simulated app restart. The mock server answers 404 until the test sets published, so the first
 * run ends the group with status 9. The test then tears the application down and clears the static
 * properties map and the CacheDownloadManager singleton, so that onCreate rebuilds them as a new
 * process would. It then waits for the file to appear and for the stored status to reach 10. The
 * published flag is the only state shared between the test thread and the server's dispatch
 * thread.
 */
package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.group.CacheDownloadManager;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CacheGroupResumeTest {

    /**
     * The test thread writes this and MockWebServer's dispatch thread reads it, hence volatile;
     * while it is false, every request gets a 404.
     */
    private volatile boolean published;

    @Test
    public void aGroupLeftUnfinishedInTheDatabaseDownloadsWhenTheAppStartsAgain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return published ? new MockResponse().setBody("lesson") : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port, and CacheGroupTest.files builds each download
        // URL from it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        hostApp.cacheFiles("{\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p1\",\"totalLength\":1,"
                + "\"jsCallback\":\"onGroup\",\"fileInfo\":\"" + CacheGroupTest.files(server, "a", "v1") + "\"}");
        // Waits for a page callback carrying status 9, the failed end of the group after its 404
        // answers.
        page.until(() -> page.lastScript().contains("\"status\":9"), DownloadManager.class);

        // The app ends with the group unfinished in its database; the file is there at the next start.
        published = true;
        Application app = page.app;
        page.activity.finish();
        // Runs the main-thread work queued by finish before the application is terminated.
        shadowOf(Looper.getMainLooper()).idle();
        app.onTerminate();
        // A new process has none of the old one's statics: the properties read once, the managers.
        ReflectionHelpers.<Map<?, ?>>getStaticField(WidgetPropertiesUtils.class, "properties").clear();
        ReflectionHelpers.setStaticField(CacheDownloadManager.class, "manager", null);
        app.onCreate();

        File file = new File(app.getExternalCacheDir(), "zhwj/files/download/u1/a1/p1/a.txt");
        page.until(file::isFile, DownloadManager.class);
        CacheDownloadTask task = GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().getTaskByTaskId("u1_a1_p1");
        page.until(() -> task.getStatus() == 10, DownloadManager.class);
        // Five 404s (the first try and four retry rounds), then the download at the new start.
        assertEquals(6, server.getRequestCount());
        server.shutdown();
    }
}
