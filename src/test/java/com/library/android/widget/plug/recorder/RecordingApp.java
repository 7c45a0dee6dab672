package com.library.android.widget.plug.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.library.android.widget.cache.WidgetSharedPreferences;
import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.PermissionDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * Test helper: the app started as Android starts it, with recording switched on as a build with
 * record.switch=true would have it (the loaded config.properties) and the record server in the
 * prefs the recorder reads first; the start-up permission dialog; the user leaving the app and
 * coming back; the page's bridges; the record files of the current session.
 */
final class RecordingApp {

    final Application app;
    final ActivityController<MainActivity> main;
    final WebView webView;

    RecordingApp(String recordServerUrl) {
        // The records folder lies in the external cache, so storage is marked mounted before the
        // app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        webView = (WebView) main.get().getXEngine();
        // This edits the properties already loaded in place; the key must be the same name they
        // were loaded under, or nothing changes.
        Map<String, Properties> loaded = ReflectionHelpers.getStaticField(WidgetPropertiesUtils.class, "properties");
        loaded.get("config.properties").setProperty("record.switch", "true");
        // The record server goes in the prefs the recorder reads first, so posts reach the mock
        // server.
        WidgetSharedPreferences.getOtherInstance().setString("record.server.url", recordServerUrl);
    }

    void allowPermissions() {
        PermissionDialog.answer(main.get());
        idle();
    }

    /** The user presses home and comes back: the app's next switch to the foreground. */
    void leaveAndReturn() {
        // The full home-and-back lifecycle; only restart and resume together count as a switch to
        // the foreground.
        main.pause().stop();
        main.restart().resume();
        idle();
    }

    Object bridge(String name) {
        return shadowOf(webView).getJavascriptInterface(name);
    }

    static void idle() {
        // This only runs what was posted to the main looper; work on other threads is not waited
        // for, hence the polling loops.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The records folder: earlier sessions' folders and zips, this session's folder, errorInfo.data. */
    File infoData() {
        return new File(app.getExternalCacheDir(), WidgetConfigProperties.TEMP_DIR + "infodata");
    }

    /** The current session's folder (the newest). */
    File session() {
        // The folder whose name sorts last counts as the newest; null when there is no session
        // folder.
        File newest = null;
        for (File dir : infoData().listFiles(File::isDirectory)) {
            if (newest == null || dir.getName().compareTo(newest.getName()) > 0) {
                newest = dir;
            }
        }
        return newest;
    }

    /** The records of that name in the session once it holds as many (10 s at most). */
    JSONArray await(String recordName, int count) throws Exception {
        // Polls every 20 ms until the 10 s deadline.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // With no such file yet, files is null or empty and files[0] throws; that is caught
            // below and the loop tries again.
            File[] files = session().listFiles((dir, name) -> name.startsWith(recordName + "_"));
            try {
                JSONArray records = JSONArray.parseArray(read(files[0]));
                // At least count: more records than asked also pass.
                if (records.size() >= count) {
                    return records;
                }
            } catch (RuntimeException notYet) {
                // no such file yet, or the record thread is writing it
            }
        }
        throw new AssertionError("no " + count + " " + recordName + " records in " + session());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
