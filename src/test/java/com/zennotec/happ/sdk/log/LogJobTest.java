package com.zennotec.happ.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.library.android.widget.utils.log.WidgetLogger;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogJobTest {

    /**
     * The app logs through LogUtils, set up from LogFactory (no log4a.properties ships: INFO and
     * up, traces on): the boot trace when the app is created, a screen-time trace when a screen
     * pauses, and the widget library's log at LogUtils' levels.
     */
    @Test
    public void theAppTracesItsBootAndEachScreensTimeAndLogsAtTheConfiguredLevel() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The boot trace is the first DemoApplication entry and names the package with
        // logType=boot.
        String boot = ShadowLog.getLogsForTag("DemoApplication").get(0).msg;
        assertTrue(boot, boot.contains("logType=boot") && boot.contains("com.zennotec.wj.jcg inited"));

        WidgetLogger.d("LogJobTest", "debug line");
        WidgetLogger.w("LogJobTest", "warning line");
        // At the default INFO level the debug line is dropped, so only the warning shows.
        List<ShadowLog.LogItem> widget = ShadowLog.getLogsForTag("LogJobTest");
        assertEquals(1, widget.size());
        assertEquals(Log.WARN, widget.get(0).type);

        // Pausing logs the screen's running time as the last MainActivity entry. The class name
        // runs straight into "runned ".
        main.pause();
        List<ShadowLog.LogItem> screen = ShadowLog.getLogsForTag("MainActivity");
        String duration = screen.get(screen.size() - 1).msg;
        assertTrue(duration, duration.contains("logType=duration") && duration.contains(MainActivity.class.getName() + "runned "));
    }
}
