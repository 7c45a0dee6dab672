package com.library.android.widget.plug.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.alibaba.fastjson.JSONArray;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.zennotec.commonapp.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashRecordJobTest {

    /**
     * Recorder.init makes ErrorHandler the handler of uncaught exceptions. A page's bad colour
     * throws in the title bar's work on the main thread; nothing catches it, so Android hands it to
     * that handler, which records it as ErrorInfo (in the session and in errorInfo.data) and ends
     * the process. errorInfo.data holds the errors of all sessions as one JSON array.
     */
    @Test
    public void anUncaughtExceptionIsRecordedAsErrorInfoBeforeTheProcessEnds() throws Exception {
        RecordingApp run = new RecordingApp("http://127.0.0.1:1/records");
        run.allowPermissions();
        run.leaveAndReturn();
        UIJsBridge hostApp = (UIJsBridge) run.bridge("HostApp");
        // An earlier session's error (a bridge call that throws) already is in errorInfo.data.
        try {
            hostApp.titleSetText("{\"text\":\"no size\"}");
        } catch (RuntimeException expected) {
            // the page hears it fail
        }
        // The first error must be written before leaveAndReturn starts a new session, so that it
        // belongs to an earlier session in errorInfo.data.
        run.await("ErrorInfo", 1);
        run.leaveAndReturn();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(ErrorHandler.getInstance(), handler);

        // This thread stands in for the bridge's thread. The bad colour only throws later, in the
        // work the call leaves for the main thread.
        Thread javaBridge = new Thread(() -> hostApp.settingSetText("{\"text\":\"设置\",\"color\":\"light blue\",\"size\":16}"));
        javaBridge.start();
        javaBridge.join();
        RuntimeException crash = null;
        try {
            // Robolectric rethrows, from idle, the exception thrown by the main-thread work.
            RecordingApp.idle();
        } catch (RuntimeException e) {
            crash = e;
        }
        assertTrue(String.valueOf(crash), crash instanceof IllegalArgumentException);

        // The crash is passed on the way Android hands it to the default handler; after that the
        // shadow records the process as killed.
        assertNotNull("the process lives on after the crash", AppHost.handUncaught(Thread.currentThread(), crash));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        String error = run.await("ErrorInfo", 1).getJSONObject(0).getJSONObject("data").getString("errorMsg");
        assertTrue(error, error.contains("Unknown color") && error.contains("setCustomSettingText"));
        JSONArray errors = JSONArray.parseArray(RecordingApp.read(new File(run.infoData(), "errorInfo.data")));
        // Two errors: the titleSetText one from the earlier session at 0, and the crash at 1.
        assertEquals(2, errors.size());
        assertTrue(errors.getJSONObject(1).getJSONObject("data").getString("errorMsg").contains("Unknown color"));
    }
}
