package com.zennotec.commonapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.library.android.widget.R;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.outlet.OutletCenter;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The host's stand-in: runs the app under Robolectric, which plays Android's part, and then plays
 * the web page's part, which Robolectric cannot run (it has no JavaScript engine).
 *
 * DemoApplication and MainActivity start from the manifest; services the app starts are created
 * here and bound ones by Robolectric (robolectric.bindRealServices); the start-up permission
 * dialog is answered "allow". Activities of the app's own package that the app starts are created
 * here from their intent, as Android would, and a finished one's result goes back to the screen
 * that asked for it. It prints the top screen (page URL, title bar) whenever it changes, saves a
 * PNG of the first one (-Dscreenshot, default target/screen.png), then runs each line of -Dcalls:
 * a bridge call such as {@code HostApp.memcachePut {"key":"a","value":"1"}} on the bridge object
 * attached to the top screen's WebView, or one of the user's and the engine's lines (see
 * {@link #act}); it lets the app work for -Dwait ms (default 1500) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {

    private final Map<ComponentName, Service> services = new HashMap<>();
    /** The app's screens, the top one last. */
    private final List<Screen> screens = new ArrayList<>();
    private final Map<WebView, String> lastScripts = new IdentityHashMap<>();
    private final Map<WebView, String> lastUrls = new IdentityHashMap<>();
    private Application app;
    private String lastState;
    private int toasts;
    private int dialogs;
    private int startId;
    private Intent lastStart;
    private Handler javaBridge;
    /** The app's process has ended (its uncaught-exception handler ended it). */
    private boolean ended;
    private int logsSeen;

    /** One activity the host created, with the intent it was started by. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
        }
    }

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        screens.add(new Screen(main, main.getIntent()));
        main.setup();
        MainActivity activity = main.get();
        settle(0);
        PermissionDialog.answer(activity);
        System.out.println("permissions: start-up request answered: allow");
        settle(0);

        for (String name : OutletCenter.getJsBridgeMap().keySet()) {
            Object bridge = shadowOf(page()).getJavascriptInterface(name);
            System.out.println("bridge: " + name + " = " + (bridge == null ? "not attached" : bridge.getClass().getName()));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);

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
                if (ended && !line.startsWith("files") && !line.startsWith("logcat")) {
                    System.out.println("  the app's process has ended");
                } else if (line.indexOf('.') > 0 && line.indexOf('.') < (line.indexOf(' ') < 0 ? line.length() : line.indexOf(' '))) {
                    call(line.trim(), wait);
                } else {
                    act(line.trim().split("\\s+", 2));
                    settle(wait);
                }
            }
        }
    }

    /**
     * Calls one bridge method of the top screen's page on the JavaBridge thread, a looper thread
     * as in the WebView.
     */
    private void call(String line, long wait) throws Exception {
        int dot = line.indexOf('.');
        int space = line.indexOf(' ') < 0 ? line.length() : line.indexOf(' ');
        WebView page = page();
        Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface(line.substring(0, dot));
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
     * The user's and the engine's part, one line each:
     * <ul>
     * <li>{@code tap <id>}: the user taps the view with that id name on the top dialog, or else on
     * the top screen (a dialog's {@code confirm_alert_sure}, the title bar's {@code customBack}
     * or {@code customSettingsLL}, an AlertDialog's {@code button1}).</li>
     * <li>{@code back}: the user presses the back key.</li>
     * <li>{@code loadError [code] [description]}: the engine fails to load the top page's main
     * frame (default -2, net::ERR_NAME_NOT_RESOLVED).</li>
     * <li>{@code intercept <url>}: the engine, about to load that URL with a GET, asks the top
     * page's WebViewClient for it on its IO thread (shouldInterceptRequest); prints the response
     * (status, MIME type, size, first bytes), or that the engine fetches it itself.</li>
     * <li>{@code wifi off|on}: Android loses or regains the Wi-Fi network.</li>
     * <li>{@code home}: the user presses the home key; the app goes to the background.</li>
     * <li>{@code return}: the user comes back to the app (launcher or recent apps); its top screen
     * restarts and the app is in the foreground again.</li>
     * <li>{@code logcat [text]}: the user reads Android's log: the lines the app logged since the
     * last look (only those holding the text, if given).</li>
     * <li>{@code files [dir]}: the user looks at the app's folder on external storage (its external
     * cache dir, or that dir in it): each file with its size and the start of its text.</li>
     * </ul>
     * Work on the main thread that throws is Android's part too: see {@link #uncaught}.
     */
    private void act(String[] line) throws Exception {
        Activity top = top().activity;
        Dialog dialog = topDialog();
        switch (line[0]) {
            case "tap": {
                View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                int id = app.getResources().getIdentifier(line[1], "id", app.getPackageName());
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    view = root.findViewById(app.getResources().getIdentifier(line[1], "id", "android"));
                }
                if (view == null) {
                    System.out.println("  no such view");
                } else {
                    view.performClick();
                }
                break;
            }
            case "back": {
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(down);
                    dialog.dispatchKeyEvent(up);
                } else {
                    top.dispatchKeyEvent(down);
                    top.dispatchKeyEvent(up);
                }
                break;
            }
            case "loadError": {
                WebView page = page();
                String[] error = line.length > 1 ? line[1].split("\\s+", 2) : new String[0];
                int code = error.length > 0 ? Integer.parseInt(error[0]) : -2;
                String description = error.length > 1 ? error[1] : "net::ERR_NAME_NOT_RESOLVED";
                Uri url = Uri.parse(String.valueOf(page.getUrl()));
                shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
                    public Uri getUrl() { return url; }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
                }, new WebResourceError() {
                    public int getErrorCode() { return code; }
                    public CharSequence getDescription() { return description; }
                });
                break;
            }
            case "intercept": {
                WebView page = page();
                WebResourceResponse[] response = new WebResourceResponse[1];
                Thread io = new Thread(() -> response[0] = shadowOf(page).getWebViewClient()
                        .shouldInterceptRequest(page, new EngineRequest(line[1])), "IO");
                io.start();
                while (io.isAlive()) {
                    settle(20);
                }
                WebResourceResponse got = response[0];
                if (got == null) {
                    System.out.println("  engine fetches it itself");
                    break;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = got.getData()) {
                    if (in != null) {
                        in.transferTo(body);
                    }
                }
                String text = new String(body.toByteArray(), 0, Math.min(body.size(), 60), StandardCharsets.UTF_8);
                System.out.println("  engine got: " + (got.getStatusCode() == 0 ? "no status" : got.getStatusCode() + " " + got.getReasonPhrase())
                        + ", " + got.getMimeType() + ", " + body.size() + " bytes" + (body.size() > 0 ? ": " + text.replace("\n", "\\n") : ""));
                break;
            }
            case "wifi": {
                boolean on = "on".equals(line[1]);
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                        ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, on, on));
                break;
            }
            case "home":
                top().controller.pause().stop();
                break;
            case "return":
                top().controller.restart().resume();
                break;
            case "logcat": {
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (ShadowLog.LogItem item : logs.subList(Math.min(logsSeen, logs.size()), logs.size())) {
                    String text = "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + String.valueOf(item.msg).trim().replace("\r", "");
                    if (line.length < 2 || text.contains(line[1])) {
                        System.out.println("  log " + text.replace("\n", "\n      "));
                    }
                }
                logsSeen = logs.size();
                break;
            }
            case "files": {
                File root = new File(app.getExternalCacheDir(), line.length > 1 ? line[1] : "");
                List<Path> files = new ArrayList<>();
                if (root.exists()) {
                    try (Stream<Path> walk = Files.walk(root.toPath())) {
                        files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    }
                }
                if (files.isEmpty()) {
                    System.out.println("  no files");
                }
                for (Path file : files) {
                    byte[] bytes = Files.readAllBytes(file);
                    String text = new String(bytes, 0, Math.min(bytes.length, 300), StandardCharsets.UTF_8);
                    boolean binary = text.indexOf(0) >= 0 || file.toString().endsWith(".zip");
                    System.out.println("  file " + root.toPath().relativize(file) + ", " + bytes.length + " bytes"
                            + (bytes.length == 0 || binary ? "" : ": " + text.replace("\r", "").replace("\n", "\\n") + (bytes.length > 300 ? "..." : "")));
                }
                break;
            }
            default:
                System.out.println("  no such line");
        }
    }

    /**
     * Runs what is due on the main looper, then plays the system for new services, and prints
     * what the app sent to the page or showed.
     */
    private void settle(long millis) throws Exception {
        if (ended) {
            Thread.sleep(millis);
            return;
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            while (!looper.isIdle()) {
                looper.runOneTask();
                report();
            }
            // Android's clock moves on with the wait, so delayed work comes due.
            looper.idleFor(Duration.ofMillis(millis));
        } catch (RuntimeException | Error e) {
            uncaught(e);
            return;
        }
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

    /**
     * Android's part when work on the main thread throws: nothing catches it, so the main thread's
     * uncaught-exception handler gets it (the app's, once it set one), and the app's main thread is
     * gone. The host sees the handler end the process (killProcess, System.exit) and stops the app:
     * later lines find it ended, except {@code files} and {@code logcat}.
     */
    private void uncaught(Throwable e) throws Exception {
        System.out.println("  uncaught on the main thread: " + e);
        Thread main = Thread.currentThread();
        Object handler = Thread.getDefaultUncaughtExceptionHandler();
        String exit = "";
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            main.getUncaughtExceptionHandler().uncaughtException(main, e);
        } catch (SecurityException ending) {
            exit = ", " + ending.getMessage();
        } finally {
            System.setSecurityManager(system);
        }
        report();
        ended = true;
        System.out.println("  process ended: handler " + (handler == null ? "none" : handler.getClass().getName())
                + (ShadowProcess.wasKilled(android.os.Process.myPid()) ? ", killProcess" : "") + exit);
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

    private void report() throws Exception {
        WebView page = page();
        if (page != null) {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            if (script != lastScripts.get(page)) {
                lastScripts.put(page, script);
                System.out.println("  page ran: " + script);
            }
            String url = shadowOf(page).getLastLoadedUrl();
            if (lastUrls.containsKey(page) && url != lastUrls.get(page)) {
                System.out.println("  page loaded: " + url);
            }
            lastUrls.put(page, url);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                open(intent);
            } else {
                System.out.println("  activity started: " + intent);
            }
        }
        closeFinished();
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
        String state = state();
        if (!state.equals(lastState)) {
            lastState = state;
            System.out.println(state);
        }
    }

    /**
     * Android creates a screen of the app's own from the intent that started it: the one below
     * pauses, the new one comes up, then the one below stops.
     */
    private void open(Intent intent) throws ClassNotFoundException {
        Screen below = top();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        below.controller.pause();
        screens.add(new Screen(controller, intent));
        controller.setup();
        below.controller.stop();
        System.out.println("  screen opened: " + controller.get().getClass().getName());
    }

    /**
     * A finished screen goes away; when it was on top, the one below gets its result (if it
     * asked for one) and comes back.
     */
    private void closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (!screen.activity.isFinishing()) {
                continue;
            }
            boolean onTop = i == screens.size() - 1;
            screens.remove(i);
            System.out.println("  screen closed: " + screen.activity.getClass().getName());
            if (screens.isEmpty()) {
                screen.controller.pause().stop().destroy();
                return;
            }
            if (onTop) {
                Screen below = top();
                screen.controller.pause();
                Map<?, ?> requests = ReflectionHelpers.getField(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
                if (requests.containsKey(new Intent.FilterComparison(screen.intent))) {
                    shadowOf(below.activity).receiveResult(screen.intent,
                            shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
                }
                below.controller.restart().resume();
                screen.controller.stop().destroy();
            } else {
                screen.controller.destroy();
            }
        }
    }

    private Screen top() {
        return screens.get(screens.size() - 1);
    }

    /** The top screen's WebView, or null when it shows no page. */
    private WebView page() {
        Activity top = top().activity;
        return top instanceof XActivity && ((XActivity) top).getXEngine() instanceof WebView
                ? (WebView) ((XActivity) top).getXEngine() : null;
    }

    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The top screen: its class, page URL and title bar. */
    private String state() {
        Activity top = top().activity;
        StringBuilder state = new StringBuilder("screen: " + top.getClass().getName());
        WebView page = page();
        if (page != null) {
            state.append("\n  page: ").append(shadowOf(page).getLastLoadedUrl());
        }
        View bar = top instanceof XActivity ? ((XActivity) top).getWidgetActionBarView().getView() : null;
        if (bar != null) {
            state.append("\n  title bar: ").append(shown(bar)).append(", title ").append(text(bar, R.id.sherlockCustomTitle))
                    .append(", back icon ").append(shown(bar.findViewById(R.id.customBackIcon)))
                    .append(", back text ").append(text(bar, R.id.customBackText))
                    .append(", settings ").append(shown(bar.findViewById(R.id.customSettingsLL)))
                    .append(", close ").append(shown(bar.findViewById(R.id.customCloseFL)));
        }
        return state.toString();
    }

    private static String shown(View view) {
        return view.isShown() ? "shown" : "hidden";
    }

    private static String text(View bar, int id) {
        TextView view = bar.findViewById(id);
        return shown(view) + " \"" + view.getText() + "\"";
    }
}
