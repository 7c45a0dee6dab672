/*
 * Drives the app through three returns to the foreground against a local mock HTTP server that
 * stands for the record server, and checks what reaches it and what stays on disk. The first
 * return sets up the session; after a custom record is written and 30 plain files are put in the
 * records folder, the second return is answered with a 500, so the zip must stay; the third is
 * answered with success twice and the test waits for both zips to vanish. The helpers below parse
 * the multipart body to read the zip part's file name and the text of its entries.
 */
package com.library.android.widget.plug.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.outlet.OutletCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadJobTest {

    /**
     * On the next switch to the foreground the earlier session is zipped and posted to the record
     * server; a zip the server refused stays and goes again next time, a zip it took is deleted.
     * Plain files beside the session folders (errorInfo.data is one) are passed over, whatever the
     * order the file system lists them in.
     */
    @Test
    public void earlierSessionsGoToTheRecordServerAndEachZipItTookIsDeleted() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address, and server.url then
        // builds the record server address that is handed to the app.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        RecordingApp run = new RecordingApp(server.url("/records").toString());
        run.allowPermissions();
        // No response is queued yet, so this return only prepares the session that the first
        // custom record below is written into.
        run.leaveAndReturn();
        UIJsBridge hostApp = (UIJsBridge) run.bridge("HostApp");
        hostApp.recordCustomInfo("{\"dataMessage\":\"first\"}");
        // await polls the session's CustomizeInfo_ file until it parses as a JSON array with at
        // least one record, so the session taken next already holds it.
        run.await("CustomizeInfo", 1);
        File first = run.session();
        // The 30 files sit in the records folder next to the session folders rather than inside
        // one, so the upload has to step over plain files wherever they fall in the listing.
        for (int i = 0; i < 30; i++) {
            assertTrue(new File(run.infoData(), "note" + i + ".txt").createNewFile());
        }

        // One 500 response is queued for the single post this return is expected to make.
        server.enqueue(new MockResponse().setResponseCode(500));
        run.leaveAndReturn();
        // takeRequest returns null after 10 s without a request, and the assert below turns that
        // into a readable failure.
        RecordedRequest refused = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("the earlier session was not posted", refused);
        assertEquals(OutletCenter.getNAMESPACE(), refused.getHeader("Application-ID"));
        // The zip is named after its session folder: a folder S is posted as S.zip.
        assertEquals(first.getName() + ".zip", zipName(refused));
        assertTrue(zipText(refused).contains("\"dataMessage\":\"first\""));
        File firstZip = new File(run.infoData(), first.getName() + ".zip");
        // Once zipped, the session folder itself is gone; only its zip is left in the records
        // folder.
        assertFalse(first.exists());
        hostApp.recordCustomInfo("{\"dataMessage\":\"second\"}");
        run.await("CustomizeInfo", 1);
        File second = run.session();
        // Checked only after the new session's record has been written, so the refused zip has
        // outlived the whole round.
        assertTrue("a zip the server refused is kept", firstZip.exists());

        // Two success bodies: one for the zip refused earlier and one for the session just closed.
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        run.leaveAndReturn();
        // A set, because the two zips may be posted in either order.
        Set<String> posted = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest taken = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("not both zips were posted: " + posted, taken);
            posted.add(zipName(taken));
        }
        assertEquals(Set.of(first.getName() + ".zip", second.getName() + ".zip"), posted);
        File secondZip = new File(run.infoData(), second.getName() + ".zip");
        // Deletion follows the responses, so the loop idles the main looper and polls every 20 ms,
        // for at most 10 s, until both zips are gone.
        for (long end = System.currentTimeMillis() + 10000; (firstZip.exists() || secondZip.exists()) && System.currentTimeMillis() < end; ) {
            RecordingApp.idle();
            Thread.sleep(20);
        }
        assertFalse(firstZip.exists());
        assertFalse(secondZip.exists());
        server.shutdown();
    }

    /**
     * Takes the boundary from the request's Content-Type and returns the first part, which must be
     * the zipFile field; the body is cloned so each helper call parses its own copy.
     */
    private static MultipartReader.Part zipPart(RecordedRequest request) throws Exception {
        String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
        MultipartReader.Part part = new MultipartReader(request.getBody().clone(), boundary).nextPart();
        assertTrue(part.headers().get("Content-Disposition").contains("name=\"zipFile\""));
        return part;
    }

    private static String zipName(RecordedRequest request) throws Exception {
        String disposition = zipPart(request).headers().get("Content-Disposition");
        // For a header ending in filename="S.zip", the name starts 10 characters after the index
        // of filename=" (that token's length) and ends before the last quote, giving S.zip.
        return disposition.substring(disposition.indexOf("filename=\"") + 10, disposition.lastIndexOf('"'));
    }

    /** The record files in the posted zip, one after another. */
    private static String zipText(RecordedRequest request) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each entry adds its name, a space and its UTF-8 content, so a single contains check can
        // find a record in any file of the zip.
        try (ZipInputStream zip = new ZipInputStream(zipPart(request).body().inputStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                text.append(entry.getName()).append(' ').append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
