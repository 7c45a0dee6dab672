package com.library.android.ui.media.audioRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {

    @Test
    public void thePageRecordsAnAacFileAndHears101WhenBusyOrWithNothingToStop() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(main);
        WebView page = (WebView) main.getXEngine();
        UIJsBridge hostApp = (UIJsBridge) shadowOf(page).getJavascriptInterface("HostApp");

        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String started = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(started, started.startsWith("onRecord(") && started.endsWith(",true)"));
        JSONObject params = JSONObject.parseObject(started.substring("onRecord(".length(), started.length() - ",true)".length()));
        assertEquals(100, params.getIntValue("status"));
        File file = new File(params.getJSONArray("result").getString(0));
        assertEquals(new File(main.getExternalCacheDir(), "zhwj/medias"), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.aac"));
        // The microphone records AAC at 19200 bps into that file.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(AudioRecordHelper.getInstance(main), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(19200, recorder.getAudioEncodingBitRate());
        assertEquals(file.getPath(), recorder.getOutputPath());

        hostApp.startAudioRecord("{\"jsCallback\":\"onRecord\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onRecord({\"status\":101},true)", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        hostApp.stopAudioRecord("{\"jsCallback\":\"onStop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStop(" + params.toJSONString() + ",true)", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        hostApp.stopAudioRecord("{\"jsCallback\":\"onStop\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStop({\"status\":101},true)", shadowOf(page).getLastEvaluatedJavascript());
    }
}
