/*
 * Sends an exception to the main thread's installed uncaught-exception handler by a direct call,
 * so the handler runs while the test keeps going. Robolectric's shadows then record the toast, the
 * scheduled alarm with its PendingIntent and the process kill, so each can be checked afterwards.
 * AppPage supplies the application and a web view whose context is the MainActivity. Two
 * wall-clock readings taken around the call bound both the alarm time and the stored restart time.
 */
package com.zennotec.happ.sdk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;

import com.library.android.widget.AppPage;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {

    /**
     * An exception nothing catches reaches the app's handler: it shows its message, finishes the
     * screens, has AlarmManager start the launcher screen 1 s later in a new task, noting when, and
     * ends the process.
     */
    @Test
    public void anUncaughtExceptionShowsItsMessageFinishesTheScreensAndSchedulesTheLauncher() throws Exception {
        AppPage page = new AppPage();
        long before = System.currentTimeMillis();
        Thread main = Thread.currentThread();
        // A real throw would end the test thread, so the handler is called by hand instead.
        main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("the page's data could not be read"));
        long after = System.currentTimeMillis();

        assertEquals("未知系统错误，软件将自动重启，我们将尽快解决此问题！", ShadowToast.getTextOfLatestToast());
        assertTrue(((MainActivity) page.webView.getContext()).isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) page.app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger must be 1000 ms after a moment inside the call. With before=5000 and
        // after=5004, it must fall in 6000..6004.
        assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= after + 1000);
        ShadowPendingIntent restart = shadowOf(alarm.operation);
        assertTrue(restart.isActivityIntent());
        assertTrue(restart.isImmutable());
        assertEquals(MainActivity.class.getName(), restart.getSavedIntent().getComponent().getClassName());
        // Compared with equals, so FLAG_ACTIVITY_NEW_TASK must be the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getSavedIntent().getFlags());
        assertEquals(0, restart.getFlags() & PendingIntent.FLAG_CANCEL_CURRENT);
        // ShadowProcess records the kill rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The -1 default means nothing was stored, and it fails the window check below.
        long noted = PreferenceManager.getDefaultSharedPreferences(page.app).getLong("uncaughtException.restart.timeMillis", -1);
        assertTrue(noted >= before && noted <= after);
    }
}
