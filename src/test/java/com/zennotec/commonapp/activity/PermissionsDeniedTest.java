/*
 * Starts MainActivity and answers its permission request through PermissionDialog, naming CAMERA
 * and WRITE_EXTERNAL_STORAGE. It then checks the toast, that no follow-up request is pending, and
 * the delayed finish that opens the system settings. Time is moved on the paused main looper in
 * two steps, so the test can tell when the finish happens.
 */
package com.zennotec.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionsDeniedTest {

    @Test
    public void aDeniedPermissionSendsTheUserToSettingsAfterTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(activity, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");

        assertEquals("缺少系统相关权限，请到系统设置中设置", ShadowToast.getTextOfLatestToast());
        // One denial is enough: storage is not asked for again on its own.
        assertNull(PermissionDialog.asked());
        // At 1.9 s the screen must still be open, and at 2.1 s it must be finishing, so the delay
        // falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        boolean settingsOpened = false;
        // Every started intent is read until the queue is empty, because the settings intent need
        // not come first.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            settingsOpened |= Settings.ACTION_SETTINGS.equals(started.getAction());
        }
        assertTrue(settingsOpened);
    }
}
