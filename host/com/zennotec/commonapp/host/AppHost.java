package com.zennotec.commonapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.library.android.widget.R;
import com.library.android.widget.outlet.OutletCenter;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The host's stand-in: runs the app under Robolectric, which plays Android's part, and then plays
 * the web page's part, which Robolectric cannot run (it has no JavaScript engine).
 *
 * DemoApplication and MainActivity start from the manifest; services the app starts are created
 * here and bound ones by Robolectric (robolectric.bindRealServices); the start-up permission
 * dialog is answered "allow". It prints the screen (page URL, title bar, JS bridges), saves a PNG
 * of it (-Dscreenshot, default target/screen.png), then runs each line of -Dcalls, such as
 * {@code HostApp.memcachePut {"key":"a","value":"1"}}, on the bridge object attached to the
 * WebView, lets the app work for -Dwait ms (default 1500) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {

    private final Map<ComponentName, Service> services = new HashMap<>();
    private Application app;
    private WebView page;
    private ShadowWebView webView;
    private String lastScript;
    private String lastUrl;
    private int toasts;
    private int dialogs;
    private int startId;
    private Intent lastStart;
    private Handler javaBridge;

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (WebView) activity.getXEngine();
        webView = shadowOf(page);
        settle(0);
        PermissionDialog.answer(activity);
        System.out.println("permissions: start-up request answered: allow");
        settle(0);

        System.out.println("page: " + webView.getLastLoadedUrl());
        View bar = activity.getWidgetActionBarView().getView();
        System.out.println("title bar: " + shown(bar) + ", title " + text(bar, R.id.sherlockCustomTitle)
                + ", back icon " + shown(bar.findViewById(R.id.customBackIcon)) + ", back text " + text(bar, R.id.customBackText)
                + ", settings " + shown(bar.findViewById(R.id.customSettingsLL)) + ", close " + shown(bar.findViewById(R.id.customCloseFL)));
        for (String name : OutletCenter.getJsBridgeMap().keySet()) {
            Object bridge = webView.getJavascriptInterface(name);
            System.out.println("bridge: " + name + " = " + (bridge == null ? "not attached" : bridge.getClass().getName()));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);

        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        long wait = Long.getLong("wait", 1500);
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        javaBridge = new Handler(thread.getLooper());
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                call(line.trim(), wait);
            }
        }
    }

    /**
     * Calls one bridge method on the JavaBridge thread, a looper thread as in the WebView.
     */
    private void call(String line, long wait) throws Exception {
        int dot = line.indexOf('.');
        int space = line.indexOf(' ') < 0 ? line.length() : line.indexOf(' ');
        Object bridge = webView.getJavascriptInterface(line.substring(0, dot));
        String name = line.substring(dot + 1, space);
        String arg = line.substring(space).trim();
        Method method = null;
        for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("  no such bridge method");
            return;
        }
        Object[] args = new Object[method.getParameterCount()];
        if (args.length == 1) {
            Class<?> type = method.getParameterTypes()[0];
            args[0] = type == boolean.class ? Boolean.parseBoolean(arg) : type == String.class ? arg : page;
        }
        Method target = method;
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        javaBridge.post(() -> {
            try {
                result[0] = target.invoke(bridge, args);
            } catch (Exception e) {
                result[0] = e.getCause() != null ? e.getCause() : e;
            }
            done.countDown();
        });
        long end = System.currentTimeMillis() + wait;
        while (done.getCount() > 0 || System.currentTimeMillis() < end) {
            settle(20);
        }
        if (result[0] != null) {
            System.out.println("  returned: " + result[0]);
        }
    }

    /**
     * Runs what is due on the main looper, then plays the system for new services, and prints
     * what the app sent to the page or showed.
     */
    private void settle(long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            report();
        }
        // Android's clock moves on with the wait, so delayed work comes due.
        looper.idleFor(Duration.ofMillis(millis));
        report();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent == lastStart) {
                continue; // Robolectric lists one start twice, as the same Intent
            }
            lastStart = intent;
            Service service = runningService(intent);
            service.onStartCommand(intent, 0, ++startId);
            System.out.println("  service started: " + intent.getComponent().getClassName());
        }
        Thread.sleep(millis);
    }

    private Service runningService(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Service service = services.get(component);
        if (service == null) {
            // A service the app bound is already running: Robolectric made it for the binding.
            Object bound = ReflectionHelpers.getField(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "realBoundServices");
            Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(component);
            service = record != null ? ReflectionHelpers.getField(record, "service")
                    : Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create().get();
            services.put(component, service);
        }
        return service;
    }

    private void report() {
        if (webView.getLastEvaluatedJavascript() != lastScript) {
            lastScript = webView.getLastEvaluatedJavascript();
            System.out.println("  page ran: " + lastScript);
        }
        if (webView.getLastLoadedUrl() != lastUrl && lastUrl != null) {
            System.out.println("  page loaded: " + webView.getLastLoadedUrl());
        }
        lastUrl = webView.getLastLoadedUrl();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + intent);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        while (ShadowDialog.getShownDialogs().size() > dialogs) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs++);
            System.out.println("  dialog: " + (dialog instanceof AlertDialog
                    ? ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle() + " / " + ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage()
                    : dialog.getClass().getName()));
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static String text(View bar, int id) {
        TextView view = bar.findViewById(id);
        return shown(view) + " \"" + view.getText() + "\"";
    }
}
