/*
 * Stores a restart time 10 s in the past, then sends an exception to the main thread's
 * uncaught-exception handler by a direct call. The handler should take its close-without-restart
 * branch: a different toast, finishing screens, a killed process, no alarm, and the stored time
 * left as it was.
 */
package com.zennotec.happ.sdk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;
import android.preference.PreferenceManager;

import com.library.android.widget.AppPage;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashTooSoonTest {

    /**
     * A crash under the minimum interval (30 s) after the last restart still finishes the
     * screens and ends the process, but says the app closes and schedules nothing.
     */
    @Test
    public void aCrashSoonAfterTheLastRestartClosesTheAppWithoutRestartingIt() throws Exception {
        AppPage page = new AppPage();
        // 10 s ago, which is inside the 30 s minimum interval, so this branch is taken.
        long restarted = System.currentTimeMillis() - 10000;
        // commit() writes at once, so the value is in place before the handler reads it.
        PreferenceManager.getDefaultSharedPreferences(page.app).edit().putLong("uncaughtException.restart.timeMillis", restarted).commit();
        Thread main = Thread.currentThread();
        main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("again"));

        assertEquals("未知系统错误，程序将自动关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(((MainActivity) page.webView.getContext()).isFinishing());
        assertNull(shadowOf((AlarmManager) page.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The stored time is unchanged, so the next interval is still counted from the earlier
        // restart.
        assertEquals(restarted, PreferenceManager.getDefaultSharedPreferences(page.app).getLong("uncaughtException.restart.timeMillis", -1));
    }
}
