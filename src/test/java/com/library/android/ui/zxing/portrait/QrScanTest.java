package com.library.android.ui.zxing.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.library.android.ui.R;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.HostDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevice.Lens.class)
public class QrScanTest {

    @Test
    public void theScannerReadsQrCodesFromThePreviewFramesAndThePageGetsTheText() throws Exception {
        AppPage page = new AppPage();
        MainActivity main = page.activity;
        // Lets the start-up work posted to the main thread run first.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-screen queue so that the next one taken is the scanner's request.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests
        }
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        // One code: a frame without one changes nothing; the first code read goes back at once.
        hostApp.qRCodeCapture("onQr");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> capture = open(request);
        // A frame with no code must leave the scanner open.
        preview(capture, null);
        assertFalse(capture.get().isFinishing());
        preview(capture, "https://example.com/扫码");
        answer(main, request, capture);
        // The text goes back inside a double-quoted JS string argument.
        assertEquals("onQr(\"https://example.com/扫码\")", shadowOf(page.webView).getLastEvaluatedJavascript());
        // Quotes in the code stay part of the text the page gets.
        hostApp.qRCodeCapture("onQr");
        request = shadowOf(main).getNextStartedActivityForResult();
        capture = open(request);
        preview(capture, "it's \"ok\"");
        answer(main, request, capture);
        // The inner double quotes are escaped with backslashes. The apostrophe stays as it is
        // because the string is double-quoted.
        assertEquals("onQr(\"it's \\\"ok\\\"\")", shadowOf(page.webView).getLastEvaluatedJavascript());

        // Several codes: each read once, sent under the page's array name when it taps done.
        hostApp.qRCodeScan("{\"jsCallback\":\"onScan\",\"scanType\":\"scanTypeMulti\",\"resultArray\":\"codes\"}");
        request = shadowOf(main).getNextStartedActivityForResult();
        capture = open(request);
        // "甲" is read twice but counted once, so the hint shows 2.
        for (String text : Arrays.asList("甲", "乙", "甲")) {
            preview(capture, text);
        }
        assertEquals(capture.get().getString(R.string.capture_multi_count, 2),
                ((TextView) capture.get().findViewById(R.id.captureHintTV)).getText().toString());
        capture.get().findViewById(R.id.captureDoneBtn).performClick();
        answer(main, request, capture);
        // With an array name, the result is a JSON object passed unquoted, followed by true.
        assertEquals("onScan({\"codes\":[\"甲\",\"乙\"]},true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // Without an array name the codes go back as the array itself (in a JS string, as it is no object).
        hostApp.qRCodeScan("{\"jsCallback\":\"onScan\",\"scanType\":\"scanTypeMulti\"}");
        request = shadowOf(main).getNextStartedActivityForResult();
        capture = open(request);
        preview(capture, "丙");
        capture.get().findViewById(R.id.captureDoneBtn).performClick();
        answer(main, request, capture);
        assertEquals("onScan('[\\\"\\u4E19\\\"]',true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // Backing out does not call the page's callback: the page hears that the chooser closed.
        hostApp.qRCodeScan("{\"jsCallback\":\"onScan\",\"scanType\":\"scanTypeSingle\"}");
        request = shadowOf(main).getNextStartedActivityForResult();
        capture = open(request);
        capture.get().onBackPressed();
        answer(main, request, capture);
        // Backing out sets RESULT_CANCELED rather than a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
        assertEquals("app.responseEventListener('fileChoose','\"\"')", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    /** The scanner screen from the app's intent, its preview surface made as it shows. */
    private static ActivityController<CaptureActivity> open(ShadowActivity.IntentForResult request) {
        // Builds the screen from the exact intent the app sent, so it sees the same extras.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceView surface = capture.findViewById(R.id.captureSV);
        // The test calls each surfaceCreated itself so the screen can begin its preview. The
        // callbacks are first copied, so a callback that adds or removes callbacks cannot break
        // the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** The finished screen goes and its result goes back to the page's screen, as Android hands it on. */
    private static void answer(MainActivity main, ShadowActivity.IntentForResult request, ActivityController<CaptureActivity> controller) {
        CaptureActivity capture = controller.get();
        assertTrue(capture.isFinishing());
        // Finishes the scanner's lifecycle before the result is delivered, in the order Android
        // uses.
        controller.pause().stop().destroy();
        // Hands the scanner's result code and data to the main screen's result handling.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Runs whatever the result handling posted, such as the script sent to the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera sends a frame showing that code (none for null); the scanner decodes one frame at
     * a time and drops frames meanwhile, so this waits until it has handled this one.
     */
    private static void preview(ActivityController<CaptureActivity> capture, String text) throws Exception {
        shadowOf(HostDevice.Lens.previewing()).invokePreviewCallback(frame(text));
        // Polls the scanner's "mDecoding" field up to 250 times, 20 ms apart, which is about 5 s.
        // The main looper is run each time so the decode result is delivered.
        for (int i = 0; i < 250 && (boolean) ReflectionHelpers.getField(capture.get(), "mDecoding"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A 640x480 NV21 preview frame: white, with that QR code in the middle (none for null). */
    private static byte[] frame(String text) throws Exception {
        int width = 640;
        int height = 480;
        // NV21 is a full-size Y plane followed by interleaved VU at a quarter of the size: 640 ×
        // 480 × 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 255 is white.
        Arrays.fill(nv21, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // The UTF-8 hint lets non-Latin text such as "扫码" be encoded.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the Y plane is written; 0 is black. The offsets centre the 300 ×
                        // 300 code: (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90.
                        nv21[(y + 90) * width + x + 170] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
