/*
 * Drives one cache group, keyed u1/a1/p1 and stored as task u1_a1_p1, through the HostApp bridge.
 * cacheFiles downloads the group's files into its folder under the external cache dir,
 * cacheUpdateIncremental fetches only files whose ETag changed or that are new, and cacheRemove
 * deletes the folder and the task. The mock server answers every path with "body of " plus the
 * path and logs each path it serves, which lets the test tell which files were fetched again. The
 * files helper builds the fileInfo value that the cache group tests embed in their bridge JSON.
 */
package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CacheGroupTest {

    @Test
    public void aGroupDownloadsIntoItsFolderAnIncrementalUpdateKeepsUnchangedFilesAndRemoveDeletesIt() throws Exception {
        // The server's threads append to this list while the test thread reads it, so a concurrent
        // list is used.
        List<String> requested = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                return new MockResponse().setBody("body of " + request.getPath());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        String group = "\"userId\":\"u1\",\"appId\":\"a1\",\"primaryId\":\"p1\"";

        hostApp.cacheFiles("{" + group + ",\"totalLength\":1,\"jsCallback\":\"onGroup\",\"htmlCallback\":\"onCache\","
                + "\"fileInfo\":\"" + files(server, "a", "v1", "b", "v1") + "\"}");
        // The htmlCallback answers at once, before any file is fetched; completion arrives later
        // through jsCallback.
        assertEquals("onCache({\"success\":true},true)", page.lastScript());
        page.until(() -> page.lastScript().contains("\"status\":10"), DownloadManager.class);
        JSONObject done = SingleDownloadTest.params(page.lastScript(), "onGroup");
        assertEquals("p1", done.getString("primaryId"));
        File folder = new File(page.app.getExternalCacheDir(), "zhwj/files/download/u1/a1/p1");
        assertTrue(new File(folder, "a.txt").isFile());
        assertTrue(new File(folder, "b.txt").isFile());
        // Each file is registered for offline serving under its URL.
        String aUrl = server.url("/a.txt").toString();
        // The offline map is keyed by the URL encoded with URLEncoder in UTF-8, and it holds the
        // local file path as its value.
        assertEquals(new File(folder, "a.txt").getPath(), CacheDbHelper.getInstance(page.app)
                .getOfflineResMap().get(URLEncoder.encode(aUrl, "UTF-8")).getVal());

        hostApp.getAllCacheTask("{\"htmlCallback\":\"onTasks\"}");
        JSONObject task = SingleDownloadTest.params(page.lastScript(), "onTasks").getJSONArray("dataInfoList").getJSONObject(0);
        assertEquals("u1_a1_p1", task.getString("taskId"));
        assertEquals(10, task.getIntValue("status"));

        // a keeps its ETag: it stays in place and is not fetched again; b changed; c is new.
        requested.clear();
        // Because requested was cleared just before, only b (ETag v1 to v2) and c (new) should be
        // fetched, in that order, since List equality compares order.
        hostApp.cacheUpdateIncremental("{" + group + ",\"totalLength\":1,\"jsCallback\":\"onGroup\",\"htmlCallback\":\"onUpdate\","
                + "\"fileInfo\":\"" + files(server, "a", "v1", "b", "v2", "c", "v1") + "\"}");
        assertEquals("onUpdate({\"success\":true},true)", page.lastScript());
        page.until(() -> page.lastScript().contains("\"status\":10"), DownloadManager.class);
        assertEquals(List.of("/b.txt", "/c.txt"), requested);
        assertTrue(new File(folder, "a.txt").isFile());
        assertTrue(new File(folder, "c.txt").isFile());

        // A user and an app of ".." name no group folder: nothing is deleted.
        hostApp.cacheRemove("{\"userId\":\"..\",\"appId\":\"..\",\"htmlCallback\":\"onRemove\"}");
        // The answer carries success false and an error message, and the group's files stay in
        // place.
        assertEquals("onRemove({\"msg\":\"用户或应用目录不在下载目录内\",\"success\":false},true)", page.lastScript());
        assertTrue(new File(folder, "a.txt").isFile());
        hostApp.cacheRemove("{" + group + ",\"htmlCallback\":\"onRemove\"}");
        assertEquals("onRemove({\"success\":true},true)", page.lastScript());
        assertFalse(folder.exists());
        hostApp.getAllCacheTask("{\"htmlCallback\":\"onTasks\"}");
        assertEquals("onTasks({\"dataInfoList\":[],\"success\":true},true)", page.lastScript());
        server.shutdown();
    }

    /** The fileInfo string of a group: name and ETag pairs, each file at /name.txt. */
    static String files(MockWebServer server, String... nameAndTag) {
        // Each name and ETag pair becomes one object, with its quotes written as backslash-quote
        // because the result sits inside a JSON string value. For example, files(server, "a",
        // "v1") gives
        // [{\"fileName\":\"a\",\"fileExt\":\"txt\",\"downUrl\":\"<server>/a.txt\",\"ETag\":\"v1\"}].
        // An odd number of arguments makes nameAndTag[i + 1] throw ArrayIndexOutOfBoundsException.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < nameAndTag.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\\\"fileName\\\":\\\"").append(nameAndTag[i])
                    .append("\\\",\\\"fileExt\\\":\\\"txt\\\",\\\"downUrl\\\":\\\"").append(server.url("/" + nameAndTag[i] + ".txt"))
                    .append("\\\",\\\"ETag\\\":\\\"").append(nameAndTag[i + 1]).append("\\\"}");
        }
        return json.append("]").toString();
    }
}
