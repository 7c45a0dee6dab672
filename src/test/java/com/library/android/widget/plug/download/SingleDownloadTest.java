/*
 * Follows single-file downloads requested through HostApp.openDownloadLine. The file is fetched
 * with downloadParams as its query string, saved under download/<uniqueKey>/<fileName>.<fileExt>,
 * and reported to the page's jsCallback together with the callbackParams. For the toBeOpen type a
 * confirmation dialog appears, and accepting it starts an ACTION_VIEW intent through the
 * FileProvider. The test then checks the file with nativeDoFileExist and nativeDoOpenFile, deletes
 * its unique-key folder, and finally points a download at a closed port to see it end failed. The
 * params helper pulls the JSON argument out of a recorded callback script.
 */
package com.library.android.widget.plug.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SingleDownloadTest {

    @Test
    public void theFirstDownloadAfterAColdStartReachesThePageThenTheFileOpensAndItsFolderGoes() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is queued; the later failing download targets a different, closed port
        // and never reaches this server.
        server.enqueue(new MockResponse().setBody("quarterly report"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("robolectric.bindRealServices", "true");
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        // DownloadManager is not running yet: its receiver is registered only once it is created.
        hostApp.openDownloadLine("{\"downType\":\"toBeOpen\",\"downUrl\":\"" + server.url("/report.txt")
                + "\",\"downloadParams\":{\"v\":\"1\"},\"callbackParams\":{\"id\":\"r1\"},\"fileName\":\"report\","
                + "\"fileExt\":\"txt\",\"uniqueKey\":\"doc1\",\"jsCallback\":\"onDown\"}");
        page.until(() -> page.lastScript().contains("\"status\":10"), DownloadManager.class);
        // takeRequest returns the first request received, and downloadParams {v:1} shows up in it
        // as ?v=1.
        assertEquals("/report.txt?v=1", server.takeRequest().getPath());
        JSONObject done = params(page.lastScript(), "onDown");
        assertEquals("r1", done.getString("id"));
        File file = new File(done.getString("targetPath"));
        assertTrue(file.getPath().endsWith("/files/download/doc1/report.txt"));
        assertEquals("quarterly report", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // "toBeOpen": the user agrees to look at it, and a viewer app gets it through the FileProvider.
        page.until(() -> ShadowDialog.getLatestDialog() != null, DownloadManager.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work so the viewing activity is started before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.zennotec.wj.jcg.widget.fileProvider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());

        String fileJson = "\"fileType\":\"download\",\"uniqueKey\":\"doc1\",\"fileName\":\"report\",\"fileExt\":\"txt\"";
        hostApp.nativeDoFileExist("{" + fileJson + ",\"jsCallback\":\"onExist\",\"callbackParams\":{}}");
        // totalSize 16 is the byte length of "quarterly report": 9 + 1 + 6.
        assertEquals("onExist({\"exist\":true,\"totalSize\":16},true)", page.lastScript());
        hostApp.nativeDoOpenFile("{" + fileJson + "}");
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());

        // The unique key's folder holds that download; deleting it leaves the rest of download/.
        hostApp.deleteUniqueFolder("{\"uniqueKey\":\"doc1\",\"callback\":\"onDelete\"}");
        assertEquals("onDelete({\"success\":true,\"message\":\"删除文件成功\"},true)", page.lastScript());
        assertFalse(file.getParentFile().exists());
        // Its parent, download/ itself, must still be a directory.
        assertTrue(file.getParentFile().getParentFile().isDirectory());

        // No server behind the address: the transport error still ends the download as failed (9).
        int closed;
        // Binding a socket and then closing it yields a loopback port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        hostApp.openDownloadLine("{\"downType\":\"onlyDownload\",\"downUrl\":\"http://127.0.0.1:" + closed
                + "/report.txt\",\"callbackParams\":{},\"fileName\":\"report\",\"uniqueKey\":\"doc2\",\"jsCallback\":\"onFail\"}");
        // Waits for any onFail call rather than a particular status, then reads the status from
        // it.
        page.until(() -> page.lastScript().startsWith("onFail("), DownloadManager.class);
        assertEquals(9, params(page.lastScript(), "onFail").getIntValue("status"));
        server.shutdown();
    }

    private static Intent nextStartedActivity() {
        // Takes started intents one by one, discarding any that are not ACTION_VIEW, and returns
        // null once the queue is empty.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /** The JSON the app passed to the page's callback, from {@code callback({...},true)}. */
    static JSONObject params(String script, String callback) {
        assertTrue(script, script.startsWith(callback + "({"));
        // Cuts between "callback(" and the last comma. That comma is the one before the trailing
        // flag, since the JSON's own commas come earlier. For onDown({"id":"r1"},true) this gives
        // {"id":"r1"}.
        return JSONObject.parseObject(script.substring(callback.length() + 1, script.lastIndexOf(',')));
    }
}
