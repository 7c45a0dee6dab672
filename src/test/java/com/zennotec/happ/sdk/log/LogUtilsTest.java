/*
 * Initialises LogUtils from the application, whose assets carry no log4a.properties, and checks
 * through ShadowLog what reaches the Android log: debug is dropped, info and error are written,
 * and both are tagged with the given tag.
 */
package com.zennotec.happ.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void withoutLog4aPropertiesLogsInfoAndAboveToAndroidLog() {
        // No assets/log4a.properties ships, so LogFactory falls back to its default log.
        LogUtils.init(RuntimeEnvironment.getApplication());

        // Below INFO, so nothing is written for this line.
        LogUtils.d("LogUtilsTest", "debug line");
        LogUtils.i("LogUtilsTest", "info line");
        // The class overload logs under the class's simple name. The text only has to start the
        // message, since more can follow it.
        LogUtils.e(LogUtilsTest.class, "error line");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUtilsTest");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("info line", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("error line"));
    }
}
