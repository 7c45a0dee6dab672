package com.library.android.ui.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.chrome.XBaseWebChromeClient;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Choosing a file or photo, by the bridge and by the page's {@code <input type=file>}. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest {

    /**
     * Kept in a field so shoot, answer and event work on the same activity and WebView.
     */
    private AppPage page;

    @Test
    public void theChosenFileReachesThePageAndOneOverTheLimitIsRefused() throws Exception {
        page = new AppPage();
        UIJsBridge bridge = (UIJsBridge) page.bridge("HostApp");
        // Results then come back as responseEventListener('fileChoose', ...) calls, which event()
        // parses.
        bridge.registNativeDoEventReceiver("{\"type\":\"fileChoose\"}");
        idle();
        File notes = new File(page.activity.getCacheDir(), "notes.txt");
        // The text is 14 UTF-8 bytes (two 3-byte characters, a space, two more, a newline). The
        // 1024-byte limit below accepts it and the 4-byte one refuses it.
        Files.write(notes.toPath(), "周一 语文\n".getBytes(StandardCharsets.UTF_8));

        // The file manager's file within the page's size: its info, with the page's own keys.
        bridge.nativeDoChooseFile("{\"fileType\":\"file/*\",\"size\":1024,\"tag\":\"t1\"}");
        // The app starts a chooser, with the file manager's GET_CONTENT intent wrapped inside as
        // EXTRA_INTENT.
        Intent chooser = answer(Activity.RESULT_OK, Uri.fromFile(notes));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        JSONObject chosen = event();
        assertTrue(chosen.getBooleanValue("isSuccess"));
        assertEquals(notes.getPath(), chosen.getString("filePath"));
        assertEquals("notes.txt", chosen.getString("fileName"));
        assertEquals(notes.length(), chosen.getLongValue("fileLength"));
        // The request's tag comes back unchanged.
        assertEquals("t1", chosen.getString("tag"));

        // Over the page's size: refused with its message.
        bridge.nativeDoChooseFile("{\"fileType\":\"file/*\",\"size\":4}");
        answer(Activity.RESULT_OK, Uri.fromFile(notes));
        chosen = event();
        assertFalse(chosen.getBooleanValue("isSuccess"));
        assertEquals("选择文件太大了", chosen.getString("errorMessage"));
        assertNull(chosen.getString("filePath"));

        // The camera writes the photo where the app asked; the page gets that file.
        bridge.nativeDoChooseFile("{\"fileType\":\"image/shoot\"}");
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is read from host/files relative to the directory the tests run in.
        byte[] photo = Files.readAllBytes(new File("host/files/photo.jpg").toPath());
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(photo.length, event().getLongValue("fileLength"));

        // Photo then crop: the crop app writes where the app asked, the page gets that file.
        bridge.nativeDoChooseFile("{\"fileType\":\"image/shoot->crop\"}");
        camera = shadowOf(page.activity).getNextStartedActivityForResult();
        // The photo step answers without writing a file, and the crop request still follows.
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output is a file URI, so its path is written directly.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(cropped.toPath(), photo);
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(cropped.getPath(), event().getString("filePath"));

        // Leaving the gallery without a choice: the page hears an empty answer.
        bridge.nativeDoChooseFile("{\"fileType\":\"video/*\"}");
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled chooser sends an empty JSON string as the event argument, not an error
        // object.
        assertEquals("app.responseEventListener('fileChoose','\"\"')", shadowOf(page.webView).getLastEvaluatedJavascript());

        // <input type=file>: the engine's callback gets the chosen file...
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // received::add is the ValueCallback, so every answer, null included, becomes one entry.
        // The indexes below count callbacks.
        chrome.onShowFileChooser(page.webView, received::add, accept("*/*"));
        answer(Activity.RESULT_OK, Uri.fromFile(notes));
        assertArrayEquals(new Uri[]{Uri.fromFile(notes)}, received.get(0));

        // ...but none over choose.file.length.max (50 MB), and the page's event is empty too.
        File big = new File(page.activity.getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 51 MB is just over the 50 MB maximum; setLength gives the size without writing the
            // bytes.
            file.setLength(51L * 1024 * 1024);
        }
        chrome.onShowFileChooser(page.webView, received::add, accept("*/*"));
        answer(Activity.RESULT_OK, Uri.fromFile(big));
        // Over the limit the callback still receives null. A WebView whose file-chooser callback
        // is never answered does not open the chooser again.
        assertNull(received.get(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择文件超过最大50.00M"));
        assertEquals("app.responseEventListener('fileChoose','\"\"')", shadowOf(page.webView).getLastEvaluatedJavascript());

        // <input accept=image/crop>, photo then crop: the callback gets the crop's file once the
        // crop app has written it.
        chrome.onShowFileChooser(page.webView, received::add, accept("image/crop"));
        // Item 0 of the source dialog is the camera; item 1, used below, is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(photo);
        // Still two entries after the photo: the callback waits for the crop.
        assertEquals(2, received.size());
        crop = shadowOf(page.activity).getNextStartedActivityForResult();
        cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(cropped.toPath(), photo);
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        assertArrayEquals(new Uri[]{Uri.fromFile(cropped)}, received.get(2));

        // The engine of Android 4 (openFileChooser), photo then crop: the user leaves the crop app,
        // and the callback gets nothing, not the crop's file that was never written.
        List<Uri> legacy = new ArrayList<>();
        ((XBaseWebChromeClient) chrome).openFileChooser(legacy::add, "image/crop");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(photo);
        answer(Activity.RESULT_CANCELED, null);
        // Leaving the crop app answers the legacy callback once, with null.
        assertEquals(Collections.singletonList(null), legacy);

        // A gallery picture its provider has no row for: no path.
        Robolectric.buildContentProvider(EmptyGallery.class).create("emptygallery");
        Uri gone = Uri.parse("content://emptygallery/images/7");
        assertNull(XWebUtils.getRealPathFromUri(page.activity, gone));
        // Chosen from the gallery by either engine: the callback gets nothing, the app goes on.
        chrome.onShowFileChooser(page.webView, received::add, accept("image/*"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(Activity.RESULT_OK, gone);
        assertNull(received.get(3));
        ((XBaseWebChromeClient) chrome).openFileChooser(legacy::add, "image/*");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(Activity.RESULT_OK, gone);
        assertEquals(Arrays.asList(null, null), legacy);
        // The gallery answers the picture to crop without one: the callback still gets its answer.
        ((XBaseWebChromeClient) chrome).openFileChooser(legacy::add, "image/crop");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // An OK result with an empty intent carries no picture URI.
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList(null, null, null), legacy);
    }

    /** A gallery whose pictures are gone: every query answers no row. */
    public static class EmptyGallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The camera the app started writes the photo where the app asked, and answers. */
    private void shoot(byte[] photo) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(page.activity).getNextStartedActivityForResult();
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The other app the app started answers; returns the intent that started it. */
    private Intent answer(int resultCode, Uri data) {
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // A null Uri means no data intent at all, as a cancel or a camera answer sends.
        shadowOf(page.activity).receiveResult(started.intent, resultCode, data == null ? null : new Intent().setData(data));
        idle();
        // Callers inspect this, for example the chooser's wrapped intent.
        return started.intent;
    }

    /** The info of the last fileChoose event the page got. */
    private JSONObject event() {
        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        String prefix = "app.responseEventListener('fileChoose','";
        assertTrue(script, script.startsWith(prefix));
        // Strips the prefix and the trailing "')" (2 characters), leaving the JSON argument.
        return JSONObject.parseObject(script.substring(prefix.length(), script.length() - 2));
    }

    /**
     * Only the accept types vary; MODE_OPEN picks a single file and the other values are fixed.
     */
    private static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Activity results are handled through posts to the main looper; idling runs them before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
