/*
 * Drives the HostApp bridge's audio recording calls from a page. It checks the JSON each call
 * sends back through the page's callback and the state of the MediaRecorder shadow held by
 * AudioRecordHelper. Status 100 comes with a started or stopped recording, whose file path is in
 * result. Status 101 answers a start while busy or a stop with nothing running, and 102 answers a
 * recorder failure. The Microphone shadow makes start or stop throw on demand through a static
 * flag that the test toggles.
 */
package com.library.android.ui.media.audioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.widget.AppPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecordTest.Microphone.class)
public class AudioRecordTest {

    @Test
    public void thePageRecordsAnAacFileAndHears101WhenBusyOrWithNothingToStop() {
        AppPage page = new AppPage();
        UIJsBridge hostApp = (UIJsBridge) page.bridge("HostApp");

        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String started = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(started, started.startsWith("onRecord(") && started.endsWith(",true)"));
        // The callback is written as name(json,true); cutting the known prefix and the ,true)
        // suffix leaves the JSON payload, whose status and result are checked.
        JSONObject params = JSONObject.parseObject(started.substring("onRecord(".length(), started.length() - ",true)".length()));
        assertEquals(100, params.getIntValue("status"));
        File file = new File(params.getJSONArray("result").getString(0));
        // The file goes into zhwj/medias under the external cache and is named by digits only,
        // with an .aac extension.
        assertEquals(new File(page.activity.getExternalCacheDir(), "zhwj/medias"), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.aac"));
        // The microphone records AAC at 19200 bps into that file.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(AudioRecordHelper.getInstance(page.activity), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(19200, recorder.getAudioEncodingBitRate());
        assertEquals(file.getPath(), recorder.getOutputPath());

        // A second start while recording answers 101 and leaves the first recording running.
        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onRecord({\"status\":101},true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        hostApp.stopAudioRecord("{\"jsCallback\":\"onStop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The stop answer repeats the start payload exactly, so the page gets back the same file
        // path.
        assertEquals("onStop(" + params.toJSONString() + ",true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // The recorder is already released, so there is nothing to stop, hence 101.
        hostApp.stopAudioRecord("{\"jsCallback\":\"onStop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStop({\"status\":101},true)", shadowOf(page.webView).getLastEvaluatedJavascript());

        // The microphone fails to start, then to stop (too little recorded): the page hears 102
        // each time, and the next start records again.
        Microphone.fail = true;
        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onRecord({\"status\":102},true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        // Clearing the flag and starting again shows that the failed start left the helper free to
        // record.
        Microphone.fail = false;
        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("\"status\":100"));
        // A stop that throws also answers 102, and the next start records again, so a failed stop
        // does not leave the helper busy.
        Microphone.fail = true;
        hostApp.stopAudioRecord("{\"jsCallback\":\"onStop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStop({\"status\":102},true)", shadowOf(page.webView).getLastEvaluatedJavascript());
        Microphone.fail = false;
        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("\"status\":100"));
    }

    /** The microphone: its start or stop fails while {@code fail} is set. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The flag is static because Robolectric creates the shadow instances itself. The class
         * annotation applies this shadow to every MediaRecorder in the test, and the test clears
         * the flag before each start meant to succeed.
         */
        static boolean fail;

        @Implementation
        protected void start() {
            if (fail) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            if (fail) {
                // A RuntimeException is what MediaRecorder.stop throws when it received no valid
                // data, so the helper's handling of that case gets exercised.
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }
}
