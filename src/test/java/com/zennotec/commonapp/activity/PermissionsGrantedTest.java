/*
 * Mounts external storage, starts MainActivity and answers the permission request with only the
 * two permissions the screen skips. It then checks that the storage setup has run: the file
 * directory setting, the pictures folder under the external cache directory and the initialised
 * image loader. Three seconds of main-looper time then pass with no toast, no finish and no
 * settings screen, unlike the denial path.
 */
package com.zennotec.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.library.android.widget.config.WidgetConfigProperties;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.zennotec.commonapp.host.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionsGrantedTest {

    @Test
    public void grantingTheManifestPermissionsSetsUpTheAppFoldersOnce() {
        // The state is set before the activity starts, so the storage check sees the card as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Like a device: these two are never granted through the dialog, and the screen ignores them.
        PermissionDialog.answer(activity, "android.permission.SYSTEM_ALERT_WINDOW",
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        Application app = RuntimeEnvironment.getApplication();

        // The storage check sets the plugs up (again after the boot); the root is added once.
        assertEquals("zhwj/files/", WidgetConfigProperties.FILE_DIR);
        // The folder sits under the external cache directory, which the mounted state above makes
        // available.
        assertTrue(new File(app.getExternalCacheDir(), "zhwj/pics").isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        // Three seconds outlasts the two-second delay that the denial path waits before it opens
        // settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        // Every started activity is checked, so a settings intent anywhere in the queue fails the
        // test.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_SETTINGS, started.getAction());
        }
    }
}
