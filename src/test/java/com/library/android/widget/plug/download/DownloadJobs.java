package com.library.android.widget.plug.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.library.android.widget.activity.basic.XActivity;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the download tests, as the host does: starts the app with storage
 * allowed, creates DownloadManager when the app starts it (bound services are Robolectric's,
 * robolectric.bindRealServices) and runs the main looper while the app's threads work.
 */
final class DownloadJobs {

    private DownloadManager downloadManager;
    private Intent lastStart;
    final MainActivity activity;
    final WebView page;

    DownloadJobs() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(activity);
        page = (WebView) ((XActivity) activity).getXEngine();
    }

    /** Runs the app until the condition holds (at most 10 s). */
    void until(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                if (start != lastStart && DownloadManager.class.getName().equals(start.getComponent().getClassName())) {
                    if (downloadManager == null) {
                        downloadManager = Robolectric.buildService(DownloadManager.class, start).create().get();
                    }
                    downloadManager.onStartCommand(start, 0, 1);
                }
                lastStart = start;
            }
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("the app did not get there in 10 s");
    }

    String lastScript() {
        return String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
    }
}
