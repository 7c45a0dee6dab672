package com.library.android.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.zennotec.commonapp.activity.MainActivity;
import com.zennotec.commonapp.host.Engine;
import com.zennotec.commonapp.host.PermissionDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the app started as Android starts it, with its permissions allowed; the bridges
 * of its page; the system's part for a service it starts; and the scripts it runs on the page.
 */
public final class AppPage {

    public final Application app;
    public final MainActivity activity;
    public final WebView webView;
    private final List<String> scripts = new ArrayList<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private String lastScript;
    private Intent lastStart;
    private int startId;

    public AppPage() {
        // Set before the screen starts, so code that checks storage state during start-up finds it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionDialog.answer(activity);
        app = RuntimeEnvironment.getApplication();
        // The engine is used as a WebView so the WebView shadow can read its interfaces and
        // scripts.
        webView = (WebView) activity.getXEngine();
    }

    public Object bridge(String name) {
        return shadowOf(webView).getJavascriptInterface(name);
    }

    /**
     * Runs the main looper task by task and collects the scripts run on the page, until one holds
     * all the parts (10 s at most). Returns it, and forgets it and those before it.
     */
    public String await(String... parts) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sleeps 10 ms between rounds so background threads can post their results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            record();
            // Runs one task at a time and records after each. The plain shadow keeps only the last
            // script, so running everything at once would lose the scripts in between.
            while (!looper.isIdle()) {
                looper.runOneTask();
                record();
            }
            for (int i = 0; i < scripts.size(); i++) {
                if (holds(scripts.get(i), parts)) {
                    String script = scripts.get(i);
                    // Drops the match and every script before it, so the next await only looks at
                    // later scripts.
                    scripts.subList(0, i + 1).clear();
                    return script;
                }
            }
        }
        throw new AssertionError("the page ran no script with " + String.join(", ", parts) + "; it ran " + scripts);
    }

    private static boolean holds(String script, String[] parts) {
        for (String part : parts) {
            if (!script.contains(part)) {
                return false;
            }
        }
        return true;
    }

    private void record() {
        Object engine = Shadow.extract(webView);
        if (engine instanceof Engine) { // a test with the host's engine sees every script
            scripts.addAll(((Engine) engine).takeScripts());
            return;
        }
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Compares by identity, not by equals. A later script with the same text but a new String
        // object still counts; the same object twice counts once.
        if (script != null && script != lastScript) {
            lastScript = script;
            scripts.add(script);
        }
    }

    /** The last script run on the page, "null" before the first. */
    public String lastScript() {
        // String.valueOf turns null into "null".
        return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Runs the main looper, and the system's part for the starts of one service, until the
     * condition holds (10 s at most).
     */
    public void until(BooleanSupplier done, Class<? extends Service> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Services started by the work the looper just ran get their start commands in the
            // same round.
            startServices(type);
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("the app did not get there in 10 s");
    }

    /**
     * The system's part for the starts of one service since the last call: creates it once, then
     * hands it each start command. Other services' starts are passed over.
     */
    public void startServices(Class<? extends Service> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Also skips the starts of other service types.
            if (intent == lastStart || !type.getName().equals(intent.getComponent().getClassName())) {
                continue; // Robolectric lists one start twice, as the same Intent
            }
            lastStart = intent;
            Service service = services.get(intent.getComponent());
            if (service == null) {
                // Created once per component; later starts reuse the same instance, as the system
                // does.
                service = Robolectric.buildService(type, intent).create().get();
                services.put(intent.getComponent(), service);
            }
            // The start id is shared by every start and counts up from 1.
            service.onStartCommand(intent, 0, ++startId);
            // Picks up scripts that the start command ran directly.
            record();
        }
    }
}
