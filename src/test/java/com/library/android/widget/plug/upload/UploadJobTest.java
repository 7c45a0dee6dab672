/*
 * Exercises the upload plug end to end against a local mock HTTP server, and its upload timer on
 * its own. The first test calls nativeDoUpload through the page bridge, only then starts
 * UploadManager, and checks the two multipart POSTs, the file and task callbacks the page receives
 * and the rows in the upload database; it then repeats with a task that has no uploadParams. The
 * second test checks that the singleton UploadTimer ticks after a restart and after a task is
 * added while a tick is running. Two helpers pull a part's value out of a raw multipart body and
 * the object out of a callback script.
 */
package com.library.android.widget.plug.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadFileDao;
import com.library.android.widget.plug.upload.db.UploadTask;
import com.library.android.widget.plug.upload.db.UploadTaskDao;
import com.library.android.widget.plug.upload.service.UploadManager;
import com.library.android.widget.plug.upload.timer.UploadTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    /**
     * The first upload after a cold start: the service does not run yet when the page calls, so
     * the task must reach it with its start command. One multipart POST per file, with its own
     * params; the page hears each file and the task done, and the upload DB holds the rows. A task
     * without uploadParams is sent too.
     */
    @Test
    public void theFirstUploadSendsEachFileWithItsParamsAndReportsTheTaskDone() throws Exception {
        AppPage page = new AppPage();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Responses are served in queue order: the first post gets {"id":1}, which the file
        // callback below must carry back.
        server.enqueue(new MockResponse().setBody("{\"id\":1}"));
        server.enqueue(new MockResponse().setBody("{\"id\":2}"));
        File a = new File(page.app.getCacheDir(), "a.txt");
        File b = new File(page.app.getCacheDir(), "b.txt");
        Files.write(a.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        // The two files hold 5 and 11 bytes, which is where the 16 expected for totalSize and for
        // the uploaded column comes from.
        Files.write(b.toPath(), "second file".getBytes(StandardCharsets.UTF_8));

        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");
        // The file paths and uploadParams pair up by position: a goes with n=1 and b with n=2;
        // breakpoint and zip are both off.
        hostApp.nativeDoUpload("{\"uploadUrl\":\"" + server.url("/upload") + "\",\"filePaths\":[\"" + a + "\",\"" + b + "\"],"
                + "\"fileParamsKey\":\"photo\",\"uploadParams\":[{\"n\":\"1\"},{\"n\":\"2\"}],\"callback\":\"onUpload\","
                + "\"callbackParams\":{\"album\":\"trip\"},\"listSearchKey\":\"trip\",\"breakpoint\":false,\"zip\":false}");
        // The service is started only after the bridge call, which is the cold-start order the
        // test is about.
        page.startServices(UploadManager.class);

        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("the first upload after a cold start reached no server", first);
        // readUtf8 consumes the request body, so it is read once into a string and searched from
        // there.
        String body = first.getBody().readUtf8();
        assertEquals("upload", first.getHeader("Application-ID"));
        assertTrue(first.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The file part uses the key given as fileParamsKey together with the file's own name.
        assertTrue(body.contains("name=\"photo\"; filename=\"a.txt\""));
        assertEquals("first", field(body, "photo"));
        assertEquals("1", field(body, "n"));
        // isTheLast is 0 on the first file and 1 on the last one, as the second request checks.
        assertEquals("0", field(body, "isTheLast"));
        String second = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        assertEquals("second file", field(second, "photo"));
        assertEquals("2", field(second, "n"));
        assertEquals("1", field(second, "isTheLast"));

        // await waits for a script that contains every given fragment; this one is the file
        // callback with status 10, and the same status is then expected in both database tables.
        JSONObject file = json(page.await("onUpload(", "\"type\":\"file\"", "\"status\":10"));
        // The callbackParams fields appear in the file callback's object, so album comes back as
        // trip.
        assertEquals("trip", file.getString("album"));
        assertEquals("{\"id\":1}", file.getString("response"));
        JSONObject task = json(page.await("onUpload(", "\"type\":\"task\"", "\"status\":10"));
        assertEquals(16L, task.getLongValue("totalSize"));

        // Finds the task row by the taskId the callback reported; unique() returns the single
        // matching row.
        UploadTask row = GreenDaoUtils.getUploadDaoSession().getUploadTaskDao().queryBuilder()
                .where(UploadTaskDao.Properties.TaskId.eq(task.getString("taskId"))).unique();
        assertEquals(10, row.getStatus().intValue());
        assertEquals(16L, row.getUploaded().longValue());
        // Both file rows belonging to the task are fetched by the same taskId.
        List<UploadFile> files = GreenDaoUtils.getUploadDaoSession().getUploadFileDao().queryBuilder()
                .where(UploadFileDao.Properties.TaskId.eq(task.getString("taskId"))).list();
        assertEquals(2, files.size());
        for (UploadFile uploaded : files) {
            assertEquals(10, uploaded.getStatus().intValue());
        }

        // A task without the optional uploadParams: its file goes without params of its own.
        server.enqueue(new MockResponse().setBody("{\"id\":3}"));
        // Only the required fields are sent: no uploadParams, listSearchKey, breakpoint or zip.
        hostApp.nativeDoUpload("{\"uploadUrl\":\"" + server.url("/upload") + "\",\"filePaths\":[\"" + a + "\"],"
                + "\"fileParamsKey\":\"photo\",\"callback\":\"onPlain\",\"callbackParams\":{}}");
        page.startServices(UploadManager.class);
        page.await("onPlain(", "\"type\":\"task\"", "\"status\":10");
        // A 1 s wait is enough here, because the task's done callback has already arrived and its
        // request came before it.
        assertEquals("first", field(server.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8(), "photo"));
        server.shutdown();
    }

    /**
     * The upload timer ticks again after a stop and a start, and goes on ticking when a task is
     * added from another thread while a tick runs.
     */
    @Test
    @Config(application = Application.class)
    public void theUploadTimerTicksAfterAStopAndATaskAddedDuringATick() throws Exception {
        // Released only after the second task is added, so the first task's onTick stays blocked
        // (for up to 2 s) while that add happens on the test thread.
        CountDownLatch added = new CountDownLatch(1);
        // A timer task that matches its own id in is(), and whose onTick releases its own latch
        // and then waits on added.
        class Task implements UploadTimer.UploadTimerTaskInterface {
            final String id;
            final CountDownLatch ticked = new CountDownLatch(1);

            Task(String id) {
                this.id = id;
            }

            @Override
            public boolean is(String taskId) {
                return id.equals(taskId);
            }

            @Override
            public void onTick() {
                // The latch is released before the wait, so the test thread knows a tick is under
                // way when it adds the second task.
                ticked.countDown();
                try {
                    added.await(2, TimeUnit.SECONDS); // the other thread adds its task meanwhile
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the timer's thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        UploadTimer timer = UploadTimer.getInstance();
        // Stopping and starting the shared singleton first means ticks have to resume on a
        // restarted executor.
        timer.stopScheduledExecutorService();
        timer.startScheduledExecutorService();
        Task first = new Task("first");
        timer.addUploadTimerTasks(first);
        assertTrue("no tick after a stop and a start", first.ticked.await(3, TimeUnit.SECONDS));
        Task second = new Task("second");
        // Added while the first task's onTick is still blocked waiting on added.
        timer.addUploadTimerTasks(second);
        added.countDown();
        assertTrue("no tick after a task was added during one", second.ticked.await(3, TimeUnit.SECONDS));
        // Both tasks are removed so the singleton keeps nothing from this test.
        timer.removeUploadTimerTasks("first");
        timer.removeUploadTimerTasks("second");
    }

    /** The value of a multipart part, by its name. */
    static String field(String body, String name) {
        // Finds the part's name header, then the blank line after it; the value starts 4
        // characters later, past CRLF CRLF, and ends at the next CRLF followed by dashes. For
        // ...name="n"\r\n\r\n1\r\n--b this gives 1, taken from the first part with that name.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    /** The object a callback script passes to the page. */
    static JSONObject json(String script) {
        // Parses the text between the first '(' and the last ',', so onUpload({...},true) yields
        // the {...} object.
        return JSONObject.parseObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(',')));
    }
}
