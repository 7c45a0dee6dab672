package com.library.android.widget.plug.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadFileDao;
import com.library.android.widget.plug.upload.db.UploadTask;
import com.library.android.widget.plug.upload.db.UploadTaskDao;
import com.library.android.widget.plug.upload.service.UploadManager;
import com.zennotec.commonapp.host.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class) // the page hears several scripts in one step
public class UploadFailureTest {

    private AppPage page;
    private UIJsBridge hostApp;

    /**
     * A missing file fails alone and the rest is sent (a task of only missing files starts and
     * ends at once); a file the server refuses is tried four
     * times, and one whose server cannot be reached too; each such task ends failed (9), not done.
     */
    @Test
    public void aMissingOrRefusedFileFailsItsTask() throws Exception {
        page = new AppPage();
        hostApp = (UIJsBridge) page.bridge("HostApp");
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        File here = new File(page.app.getCacheDir(), "here.txt");
        Files.write(here.toPath(), "here".getBytes(StandardCharsets.UTF_8));
        // This path is never written, so the file is missing.
        String missing = new File(page.app.getCacheDir(), "missing.txt").getPath();

        // A task whose only file is missing ends at its start, which the page hears first.
        start(server.url("/upload").toString(), "\"" + missing + "\"");
        // Start (4), the file's failure (9), then the task's failure (9), in that order.
        page.await("onUpload(", "\"type\":\"task\"", "\"status\":4");
        page.await("onUpload(", "\"type\":\"file\"", "\"status\":9");
        page.await("onUpload(", "\"type\":\"task\"", "\"status\":9");

        // One response only: the missing file sends no request.
        server.enqueue(new MockResponse().setBody("{}"));
        JSONObject task = upload(server.url("/upload").toString(), "\"" + missing + "\",\"" + here + "\"");
        // A single missing file fails the whole task, even though the other file went through
        // (10).
        assertEquals(9, task.getIntValue("status"));
        assertEquals("here", UploadJobTest.field(server.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8(), "f"));
        assertEquals(9, fileRow(task, missing).getStatus().intValue());
        assertEquals(10, fileRow(task, here.getPath()).getStatus().intValue());
        assertEquals(9, taskRow(task).getStatus().intValue());

        // Four refusals, one for each try; a fifth request would find no response queued.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":\"full\"}"));
        }
        task = upload(server.url("/full").toString(), "\"" + here + "\"");
        assertEquals(9, task.getIntValue("status"));
        for (int i = 0; i < 4; i++) {
            assertEquals("/full", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        }
        // No fifth try follows within 200 ms.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        assertEquals(9, fileRow(task, here.getPath()).getStatus().intValue());
        // The refused file keeps the server's body as its response.
        assertEquals("{\"error\":\"full\"}", fileRow(task, here.getPath()).getResponse());
        // Nothing refused counts as uploaded.
        assertEquals(0L, taskRow(task).getUploaded().longValue());

        // The URL is taken before shutdown; afterwards the port refuses the connection, and no
        // HTTP status means statusCode 0.
        String closed = server.url("/gone").toString();
        server.shutdown();
        task = upload(closed, "\"" + here + "\"");
        assertEquals(9, task.getIntValue("status"));
        assertTrue(fileRow(task, here.getPath()).getResponse().contains("\"statusCode\":0"));
    }

    /** Uploads the files to the url and returns what the page hears when the task ends. */
    private JSONObject upload(String url, String paths) throws Exception {
        start(url, paths);
        page.await("onUpload(", "\"type\":\"task\"", "\"status\":4");
        return UploadJobTest.json(page.await("onUpload(", "\"type\":\"task\"", "\"status\":", "\"uploadParams\":\"["));
    }

    /** The page asks to upload the files to the url; the system starts the upload service. */
    private void start(String url, String paths) {
        hostApp.nativeDoUpload("{\"uploadUrl\":\"" + url + "\",\"filePaths\":[" + paths + "],\"fileParamsKey\":\"f\","
                + "\"uploadParams\":[],\"callback\":\"onUpload\",\"callbackParams\":{},\"breakpoint\":false,\"zip\":false}");
        page.startServices(UploadManager.class);
    }

    private static UploadTask taskRow(JSONObject task) {
        return GreenDaoUtils.getUploadDaoSession().getUploadTaskDao().queryBuilder()
                .where(UploadTaskDao.Properties.TaskId.eq(task.getString("taskId"))).unique();
    }

    private static UploadFile fileRow(JSONObject task, String path) {
        return GreenDaoUtils.getUploadDaoSession().getUploadFileDao().queryBuilder()
                .where(UploadFileDao.Properties.TaskId.eq(task.getString("taskId")), UploadFileDao.Properties.LocalPath.eq(path)).unique();
    }
}
