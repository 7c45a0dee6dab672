package com.zennotec.commonapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.library.android.ui.container.JsFragment;
import com.library.android.widget.R;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.group.CacheDownloadManager;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.zennotec.commonapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
 * here and bound ones by Robolectric (robolectric.bindRealServices); a screen's permission
 * request is answered as the system dialog would, "allow" except for the names in -Ddeny (comma
 * separated). Activities of the app's own package that the app starts are created here from
 * their intent, as Android would (with the surfaces of their SurfaceViews), and a finished one's
 * result goes back to the screen that asked for it. It prints the top screen (page URL, title
 * bar) whenever it changes, and the state of the media players the app made; saves a PNG of the
 * first one (-Dscreenshot, default target/screen.png), then runs each line of -Dcalls: a bridge
 * call such as {@code HostApp.memcachePut {"key":"a","value":"1"}} on the bridge object
 * attached to the top screen's WebView, or one of the user's and the engine's lines (see
 * {@link #act}); it lets the app work for -Dwait ms (default 1500) and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostDevice.Lens.class, HostDevice.Player.class, Engine.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {

    private final Map<ComponentName, Service> services = new HashMap<>();
    /** The app's screens, the top one last. */
    private final List<Screen> screens = new ArrayList<>();
    private final Map<WebView, String> lastUrls = new IdentityHashMap<>();
    private final Map<WebView, Integer> reloads = new IdentityHashMap<>();
    /** The dialogs shown and not yet closed. */
    private final List<Dialog> openDialogs = new ArrayList<>();
    private Application app;
    private String lastState;
    private int toasts;
    private int dialogs;
    private int startId;
    private Intent lastStart;
    private Handler javaBridge;
    /** The last activity of another app started for a result, and the screen that asked. */
    private Intent asked;
    private Activity asker;
    /** The media players the app made, with the state last printed. */
    private final Map<MediaPlayer, String> players = new IdentityHashMap<>();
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
        // Set before the application is first fetched; the application is loaded lazily here.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostDevice.install();
        app = RuntimeEnvironment.getApplication();
        // Set before any activity exists, so every player the app makes is tracked. The "" last
        // state makes the first report print it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(player, ""));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // The screen is listed before setup, so it is already the top one while it starts.
        screens.add(new Screen(main, main.getIntent()));
        main.setup();
        MainActivity activity = main.get();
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
            // Once the app has closed every screen, the remaining lines are not run.
            if (screens.isEmpty()) {
                System.out.println("the app has no screen left");
                break;
            }
            // Blank lines and lines starting with # are skipped. An indented # is not a comment.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // Once the process has ended, only files and logcat still run, since they look at
                // the device and not at the app.
                if (ended && !line.startsWith("files") && !line.startsWith("logcat")) {
                    System.out.println("  the app's process has ended");
                } else if (line.indexOf('.') > 0 && line.indexOf('.') < (line.indexOf(' ') < 0 ? line.length() : line.indexOf(' '))) {
                    call(line.trim(), wait);
                } else {
                    // The line is split into the command and its rest only. Commands that read
                    // line[1] need an argument.
                    act(line.trim().split("\\s+", 2));
                    // The main thread keeps running while the app works, as on a device.
                    for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; ) {
                        settle(20);
                    }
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
        // Only @JavascriptInterface methods are candidates, as for a page. With overloads of one
        // name, the last one listed wins.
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
            // One parameter takes the line's rest: a boolean is parsed ("true", any case, gives
            // true; anything else false), a String gets the text as it is, and any other type gets
            // the page. With no parameters nothing is passed; with two or more, every argument is
            // null.
            args[0] = type == boolean.class ? Boolean.parseBoolean(arg) : type == String.class ? arg : page;
        }
        Method target = method;
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        javaBridge.post(() -> {
            try {
                result[0] = target.invoke(bridge, args);
            } catch (Exception e) {
                // Reflection wraps what the bridge method throws, so the cause is printed. A
                // failure of invoke itself has no cause and is printed as it is.
                result[0] = e.getCause() != null ? e.getCause() : e;
            }
            done.countDown();
        });
        long end = System.currentTimeMillis() + wait;
        // The loop runs until both the call has returned and the wait has passed. A call that
        // never returns keeps the loop going.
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
     * <li>{@code cookie <url> <cookie>}: the engine keeps that cookie for url in its cookie store,
     * as when the page's server sets it (Set-Cookie) or the page's script writes document.cookie.</li>
     * <li>{@code crash [message]}: work on the main thread throws, as a crash in app code would;
     * nothing catches it, so the main thread's uncaught-exception handler gets it (the app's, once
     * it set one). Prints the alarms the app set with AlarmManager.</li>
     * <li>{@code restart}: the app ends as on a device (its screens close, the services the host
     * made stop, Application.onTerminate, the process goes) and the launcher starts it again.</li>
     * <li>{@code link <url>}: the user follows a link of the top page; the engine asks the page's
     * WebViewClient and, unless the app takes the URL over, loads it into the page's history.</li>
     * <li>{@code fragment <url>}: a screen of an embedding app holds a JsFragment that loads url,
     * as in the README's example; the bridge lines then go to that fragment's page.</li>
     * <li>{@code answer <path>}: the other app (camera, gallery, file manager, crop) that the app
     * last started for a result answers with that file of this machine: an app given
     * EXTRA_OUTPUT writes the file there, the others return its file URI.</li>
     * <li>{@code cancel}: the user leaves that other app without choosing.</li>
     * <li>{@code fileChooser [accept]}: the page's {@code <input type=file accept=...>} is
     * clicked: the engine calls the top page's WebChromeClient.onShowFileChooser and prints what
     * its callback receives.</li>
     * <li>{@code picture <path>}: the camera delivers the picture the app asked for, the JPEG
     * of that file.</li>
     * <li>{@code show <id>}: prints what the top screen shows in the views with that id name.</li>
     * <li>{@code wait <ms>}: the user waits that long (Android's clock moves on as much).</li>
     * <li>{@code swipe left|right}: the user drags a finger across the middle of the top screen
     * towards that side (a pager shows the next or the previous page).</li>
     * <li>{@code camera <image file>}: the camera that is previewing sees that picture: for the
     * line's wait it sends preview frames (NV21, at its preview size) of it to the app's preview
     * callback, ten a second.</li>
     * <li>{@code media <file|url> <ms>}: the device's media player can play that file or URL,
     * which lasts that long (without it the player refuses the source).</li>
     * <li>{@code home}: the user presses the home key; the app goes to the background.</li>
     * <li>{@code return}: the user comes back to the app (launcher or recent apps); its top screen
     * restarts and the app is in the foreground again.</li>
     * <li>{@code logcat [text]}: the user reads Android's log: the lines the app logged since the
     * last look (only those holding the text, if given).</li>
     * <li>{@code files [dir]}: the user looks at the app's folder on external storage (its external
     * cache dir, or that dir in it): each file with its size and the start of its text.</li>
     * </ul>
     * {@code tap <id> [n]} taps the n-th shown view with that id name (default the first); in a
     * list whose items take no clicks themselves, the tap selects the item.
     * Work on the main thread that throws is Android's part too: see {@link #uncaught}.
     */
    private void act(String[] line) throws Exception {
        Activity top = top().activity;
        Dialog dialog = topDialog();
        switch (line[0]) {
            case "tap": {
                View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                String[] name = line[1].split("\\s+");
                List<View> views = views(root, name[0], true);
                if (views.isEmpty()) {
                    // Falls back to the platform's names, for example an AlertDialog's button1.
                    views = views(root, "android:id/" + name[0], true);
                }
                // n counts from 1. The shown views are in drawing order.
                int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
                if (views.size() < n) {
                    System.out.println("  no such view");
                    break;
                }
                View view = views.get(n - 1);
                View item = view;
                // Walks up to the direct child of the AdapterView, which is the list item; the
                // walk stops at the root if there is no list.
                while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
                    item = (View) item.getParent();
                }
                // A clickable view gets its own click even inside a list. Only a non-clickable one
                // selects its item.
                if (!view.isClickable() && item.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) item.getParent();
                    int position = list.getPositionForView(item);
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            }
            case "answer":
            case "cancel": {
                if (asked == null) {
                    System.out.println("  no other app is waiting for an answer");
                    break;
                }
                Intent result = null;
                int code = Activity.RESULT_CANCELED;
                if (line[0].equals("answer")) {
                    File file = new File(line[1]);
                    // An app given EXTRA_OUTPUT gets the bytes at that URI and no data intent.
                    Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (output != null) {
                        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                            Files.copy(file.toPath(), out);
                        }
                    } else {
                        result = new Intent().setData(Uri.fromFile(file.getAbsoluteFile()));
                    }
                    code = Activity.RESULT_OK;
                }
                Intent intent = asked;
                // Cleared before answering, so one request gets one answer.
                asked = null;
                shadowOf(asker).receiveResult(intent, code, result);
                break;
            }
            case "fileChooser": {
                WebView page = page();
                String[] accept = line.length > 1 ? line[1].split(",") : new String[0];
                boolean shown = shadowOf(page).getWebChromeClient().onShowFileChooser(page,
                        uris -> System.out.println("  file chooser received: " + (uris == null ? null : Arrays.asList(uris))),
                        new WebChromeClient.FileChooserParams() {
                            public int getMode() { return MODE_OPEN; }
                            public String[] getAcceptTypes() { return accept; }
                            public boolean isCaptureEnabled() { return false; }
                            public CharSequence getTitle() { return null; }
                            public String getFilenameHint() { return null; }
                            public Intent createIntent() { return null; }
                        });
                if (!shown) {
                    System.out.println("  the page's client shows no file chooser");
                }
                break;
            }
            case "picture": {
                if (!HostDevice.deliver(Files.readAllBytes(Paths.get(line[1])))) {
                    System.out.println("  the camera was asked for no picture");
                }
                break;
            }
            case "wait":
                // The wait runs in 20 ms rounds, and a remainder under 20 is dropped: "wait 30"
                // runs one round of 20 ms.
                for (long i = Long.parseLong(line[1]) / 20; i > 0; i--) {
                    settle(20);
                }
                break;
            case "show": {
                View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                StringBuilder shown = new StringBuilder("  " + line[1] + ":");
                for (View view : views(root, line[1], false)) {
                    shown.append(" ").append(shown(view)).append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                            .append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " checked" : " unchecked") : "");
                }
                System.out.println(shown);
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
                shadowOf(page).getWebViewClient().onReceivedError(page, EngineRequest.mainFrame(page.getUrl(), false), new WebResourceError() {
                    public int getErrorCode() { return code; }
                    public CharSequence getDescription() { return description; }
                });
                break;
            }
            case "intercept": {
                WebView page = page();
                WebResourceResponse[] response = new WebResourceResponse[1];
                // The client is asked off the main thread, as the engine does. The main looper
                // keeps settling meanwhile, so work the client posts there can run.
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
                // Only the first 60 bytes are decoded. A multibyte character cut at byte 60 prints
                // as a replacement character.
                String text = new String(body.toByteArray(), 0, Math.min(body.size(), 60), StandardCharsets.UTF_8);
                // A status code of 0 means the response set none.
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
            case "cookie": {
                String[] cookie = line[1].split("\\s+", 2);
                CookieManager.getInstance().setCookie(cookie[0], cookie[1]);
                break;
            }
            case "crash": {
                RuntimeException crash = new IllegalStateException(line.length > 1 ? line[1] : "crash");
                new Handler(Looper.getMainLooper()).post(() -> {
                    throw crash;
                });
                settle(0);
                break;
            }
            case "restart": {
                for (int i = screens.size() - 1; i >= 0; i--) {
                    // Screens are ended top first.
                    screens.get(i).controller.pause().stop().destroy();
                }
                screens.clear();
                for (Service service : services.values()) {
                    service.onDestroy();
                }
                services.clear();
                app.onTerminate();
                // A new process has none of the old one's statics; these would make the second
                // start differ from a first one: the properties read once, the group manager.
                ReflectionHelpers.<Map<?, ?>>getStaticField(WidgetPropertiesUtils.class, "properties").clear();
                ReflectionHelpers.setStaticField(CacheDownloadManager.class, "manager", null);
                app.onCreate();
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
                screens.add(new Screen(main, main.getIntent()));
                main.setup();
                System.out.println("  app started again");
                break;
            }
            case "link": {
                WebView page = page();
                // Only when the client returns false does the engine load the URL and add it to
                // the history.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, EngineRequest.mainFrame(line[1], true))) {
                    shadowOf(page).pushEntryToHistory(line[1]);
                }
                break;
            }
            case "fragment": {
                // The FragmentActivity is opened first, so it is top() below.
                open(new Intent(app, FragmentActivity.class));
                JsFragment fragment = new JsFragment();
                fragment.setFirstLoadUrl(line[1]);
                ((FragmentActivity) top().activity).getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment).commitNow();
                for (String name : OutletCenter.getJsBridgeMap().keySet()) {
                    Object bridge = shadowOf(page()).getJavascriptInterface(name);
                    System.out.println("  bridge: " + name + " = " + (bridge == null ? "not attached" : bridge.getClass().getName()));
                }
                break;
            }
            case "swipe": {
                View root = top.getWindow().getDecorView();
                float y = root.getHeight() / 2f;
                // Left drags from 80% to 20% of the width, right the other way. At width 1080: 864
                // to 216.
                float from = root.getWidth() * ("left".equals(line[1]) ? 0.8f : 0.2f);
                float to = root.getWidth() - from;
                long down = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
                for (int i = 1; i <= 10; i++) {
                    // Ten moves, 10 ms apart; the up event comes 110 ms after the down.
                    root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
                }
                root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
                break;
            }
            case "camera": {
                byte[] frame = null;
                // This uses the -Dwait default, not the per-line wait of run.
                long end = System.currentTimeMillis() + Long.getLong("wait", 1500);
                while (System.currentTimeMillis() < end) {
                    Camera camera = HostDevice.Lens.previewing();
                    // The camera line ends early only when no camera has previewed yet. A camera
                    // that stops after some frames leaves the loop settling until the time is up.
                    if (camera == null && frame == null) {
                        System.out.println("  no camera is previewing");
                        break;
                    }
                    if (camera != null) {
                        // The frame is built once, at the preview size of the first previewing
                        // camera, and reused for every later frame.
                        frame = frame != null ? frame : previewFrame(line[1], camera.getParameters().getPreviewSize());
                        shadowOf(camera).invokePreviewCallback(frame);
                    }
                    // One frame per 100 ms, ten a second.
                    settle(100);
                }
                break;
            }
            case "media": {
                String[] media = line[1].split("\\s+");
                // Duration is the line's ms, with no preparation delay.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(media[1]), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media[0]), info);
                if (!media[0].contains("://")) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(media[0]))), info);
                }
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
                // logsSeen may exceed the current count, so it is bounded by it.
                for (ShadowLog.LogItem item : logs.subList(Math.min(logsSeen, logs.size()), logs.size())) {
                    // item.type is an android.util.Log priority, from VERBOSE (2) to ASSERT (7),
                    // printed as V to A.
                    String text = "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + String.valueOf(item.msg).trim().replace("\r", "");
                    if (line.length < 2 || text.contains(line[1])) {
                        System.out.println("  log " + text.replace("\n", "\n      "));
                    }
                }
                logsSeen = logs.size();
                break;
            }
            case "files": {
                // Without a dir, the child "" names the cache dir itself.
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
                    // Text containing a NUL in its first 300 bytes, or any .zip, is treated as
                    // binary and its content is not printed.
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
        // With the app ended, its looper no longer runs. Only real time passes.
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
            // The rest of the round is skipped: no service starts, no sleep.
            uncaught(e);
            return;
        }
        report();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Compared by reference: only the very same Intent object is skipped, so a second
            // start of an equal intent still counts.
            if (intent == lastStart) {
                continue; // Robolectric lists one start twice, as the same Intent
            }
            lastStart = intent;
            Service service = runningService(intent);
            // One start id counter is shared by all services, and the first start gets 1.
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
        // Read before the handler runs, so the printed handler is the one that got the exception.
        Object handler = Thread.getDefaultUncaughtExceptionHandler();
        String exit = handUncaught(main, e);
        exit = exit == null ? "" : ", " + exit;
        report();
        // Alarms are printed relative to the wall clock and rounded to seconds: 5400 ms ahead
        // prints "in 5 s".
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("  alarm set: in " + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0) + " s, "
                    + shadowOf(alarm.operation).getSavedIntent());
        }
        ended = true;
        System.out.println("  process ended: handler " + (handler == null ? "none" : handler.getClass().getName())
                + (ShadowProcess.wasKilled(android.os.Process.myPid()) ? ", killProcess" : "") + exit);
    }

    /**
     * Hands an uncaught exception to the thread's handler, as the VM does. Returns how the handler
     * ended the process ("System.exit(n)"), or null when it did not call System.exit.
     */
    public static String handUncaught(Thread thread, Throwable e) {
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the handler can do anything else it would do, and
            // the restoring setSecurityManager in the finally block is allowed. Only System.exit
            // is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            // A thread with no handler of its own returns its ThreadGroup, which passes the
            // exception on to the default handler, as the VM does.
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
            return null;
        } catch (SecurityException ending) {
            return ending.getMessage();
        } finally {
            // Restored in every case, so a later System.exit ends the JVM as usual.
            System.setSecurityManager(system);
        }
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
        answerPermissions();
        for (Screen screen : screens) {
            WebView view = page(screen.activity);
            // takeScripts hands each script over once, so each is printed once.
            for (String script : view == null ? List.<String>of() : ((Engine) Shadow.extract(view)).takeScripts()) {
                System.out.println(screen == top() ? "  page ran: " + script
                        : "  page of " + screen.activity.getClass().getSimpleName() + " (below) ran: " + script);
            }
        }
        WebView page = page();
        if (page != null) {
            String url = shadowOf(page).getLastLoadedUrl();
            boolean script = url != null && url.startsWith("javascript:"); // printed as page ran
            // URLs are compared by reference, not by equals. A load passing another String object
            // counts as a change even when the text is equal.
            if (!lastUrls.containsKey(page) || url != lastUrls.get(page)) {
                // The first sighting of a page is not printed as a load, since the state line
                // already shows its URL.
                if (lastUrls.containsKey(page) && !script) {
                    System.out.println("  page loaded: " + url);
                }
                if (url != null && !script) {
                    shadowOf(page).pushEntryToHistory(url); // the engine keeps each page it loads in the history
                }
            }
            lastUrls.put(page, url);
            if (shadowOf(page).getReloadInvocations() > reloads.getOrDefault(page, 0)) {
                System.out.println("  page reloaded: " + page.getUrl());
            }
            reloads.put(page, shadowOf(page).getReloadInvocations());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Screens of the app's own package are created here. Other apps' activities are only
            // printed, except the permission request, which answerPermissions answers.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                open(intent);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("  activity started: " + intent);
                Map<?, ?> requests = ReflectionHelpers.getField(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
                // Only intents started for a result are remembered, so that answer or cancel can
                // reply to the screen on top at that moment.
                if (requests.containsKey(new Intent.FilterComparison(intent))) {
                    asked = intent;
                    asker = top().activity;
                }
            }
        }
        if (shadowOf(Looper.getMainLooper()).isIdle()) {
            // Finished screens close only once the main looper is idle, so work queued before
            // finish() still runs against them.
            closeFinished(); // after what was queued before the screen finished, as on a device
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast()
                    + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? " (long)" : " (short)"));
        }
        // Walks from the end, so a removal does not shift the dialogs still to check.
        for (int i = openDialogs.size() - 1; i >= 0; i--) {
            if (!openDialogs.get(i).isShowing()) {
                System.out.println("  dialog closed: " + openDialogs.remove(i).getClass().getSimpleName());
            }
        }
        while (ShadowDialog.getShownDialogs().size() > dialogs) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
            // A dialog counted by Robolectric but neither showing yet nor dismissed waits for a
            // later report. The counter stays on it, so later dialogs wait too and are printed in
            // order.
            if (!dialog.isShowing() && !((ShadowDialog) Shadow.extract(dialog)).hasBeenDismissed()) {
                break; // the page's thread is still showing it
            }
            dialogs++;
            openDialogs.add(dialog);
            System.out.println("  dialog: " + describe(dialog, page));
        }
        for (Map.Entry<MediaPlayer, String> player : players.entrySet()) {
            ShadowMediaPlayer shadow = Shadow.extract(player.getKey());
            String playing = shadow.getState() + (shadow.getDataSource() == null ? ""
                    : " " + ReflectionHelpers.getField(shadow.getDataSource(), "dataSource") + " (" + shadow.getMediaInfo().duration + " ms)");
            // Printed only when the state or source changed since the last report.
            if (!playing.equals(player.getValue())) {
                player.setValue(playing);
                System.out.println("  media player: " + playing);
            }
        }
        String state = screens.isEmpty() ? "screen: none" : state();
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
        // The order is the one Android uses: the one below pauses, the new one comes up with its
        // surfaces, and only then does the one below stop and lose its own.
        below.controller.pause();
        screens.add(new Screen(controller, intent));
        controller.setup();
        surfaces(controller.get(), true);
        below.controller.stop();
        surfaces(below.activity, false);
        System.out.println("  screen opened: " + controller.get().getClass().getName());
    }

    private static void surfaces(Activity activity, boolean created) {
        HostDevice.surfaces(activity.getWindow().getDecorView(), created);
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
            // Computed before the removal, since top() changes afterwards.
            boolean onTop = i == screens.size() - 1;
            screens.remove(i);
            System.out.println("  screen closed: " + screen.activity.getClass().getName());
            if (screens.isEmpty()) {
                // The last screen closes fully and the loop ends, since top() would fail on an
                // empty list.
                screen.controller.pause().stop().destroy();
                return;
            }
            if (onTop) {
                Screen below = top();
                screen.controller.pause();
                Map<?, ?> requests = ReflectionHelpers.getField(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
                // The result goes back only when the finished screen was started for one.
                if (requests.containsKey(new Intent.FilterComparison(screen.intent))) {
                    shadowOf(below.activity).receiveResult(screen.intent,
                            shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
                }
                // As on a device, the one below resumes and takes its surfaces before the finished
                // one stops and is destroyed.
                below.controller.restart().resume();
                surfaces(below.activity, true);
                surfaces(screen.activity, false);
                screen.controller.stop().destroy();
            } else {
                screen.controller.destroy();
            }
        }
    }

    /**
     * The system's permission dialog: answers the top screen's pending request, denying the
     * permissions named in -Ddeny (comma separated) and granting the others.
     */
    private void answerPermissions() {
        String[] asked = PermissionDialog.asked();
        if (asked == null || screens.isEmpty()) {
            return;
        }
        List<String> names = Arrays.asList(asked);
        // With no -Ddeny the list is [""]. retainAll keeps only the names actually asked for, so
        // an empty or unknown name denies nothing.
        List<String> denied = new ArrayList<>(Arrays.asList(System.getProperty("deny", "").split(",")));
        denied.retainAll(names);
        System.out.println("  permissions asked: " + names.toString().replace("android.permission.", "")
                + "; answered: " + (denied.isEmpty() ? "allow" : "deny " + denied.toString().replace("android.permission.", "")));
        PermissionDialog.answer(top().activity, denied.toArray(new String[0]));
    }

    /**
     * One preview frame of the picture in that file, as the camera sends it: NV21 at the preview
     * size, the picture fitted in the middle of a white frame.
     */
    private static byte[] previewFrame(String file, Camera.Size size) {
        Bitmap picture = BitmapFactory.decodeFile(file);
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        // The picture is fitted with a 20% margin. A 1000x500 picture in a 640x480 preview:
        // min(0.64, 0.96) * 0.8 = 0.512, so it becomes 512x256 at (64,112)-(576,368).
        float scale = Math.min((float) size.width / picture.getWidth(), (float) size.height / picture.getHeight()) * 0.8f;
        int w = Math.round(picture.getWidth() * scale);
        int h = Math.round(picture.getHeight() * scale);
        Rect to = new Rect((size.width - w) / 2, (size.height - h) / 2, (size.width + w) / 2, (size.height + h) / 2);
        canvas.drawBitmap(picture, null, to, null);
        int[] pixels = new int[size.width * size.height];
        frame.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        // NV21 is a full-size Y plane followed by interleaved V/U at a quarter resolution: w*h*3/2
        // bytes, for example 640x480 gives 460800.
        byte[] nv21 = new byte[pixels.length * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luma with BT.601 weights. White gives (299+587+114)*255/1000 = 255.
            nv21[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
        }
        // Chroma 128 means no colour, so the frame the app gets is greyscale.
        Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        return nv21;
    }

    private Screen top() {
        // The list must not be empty; callers check screens first or run only while screens exist.
        return screens.get(screens.size() - 1);
    }

    /** The top screen's WebView, or null when it shows no page. */
    private WebView page() {
        return screens.isEmpty() ? null : page(top().activity);
    }

    private static WebView page(Activity top) {
        // A plain FragmentActivity shows the page of its first JsFragment. An XActivity shows its
        // own engine, when that is a WebView.
        if (top instanceof FragmentActivity && !(top instanceof XActivity)) {
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof JsFragment) {
                    return ((JsFragment) fragment).getXEngine();
                }
            }
        }
        return top instanceof XActivity && ((XActivity) top).getXEngine() instanceof WebView
                ? (WebView) ((XActivity) top).getXEngine() : null;
    }

    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest dialog that is still showing counts as the top one.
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
            state.append("\n  page: ").append(page.getUrl());
        }
        View bar = top instanceof XActivity ? ((XActivity) top).getWidgetActionBarView().getView() : null;
        if (bar != null) {
            state.append("\n  title bar: ").append(shown(bar)).append(", title ").append(text(bar, R.id.sherlockCustomTitle))
                    .append(", back icon ").append(shown(bar.findViewById(R.id.customBackIcon)))
                    .append(", back text ").append(text(bar, R.id.customBackText))
                    .append(", logo ").append(shown(bar.findViewById(R.id.customBackLogo)))
                    .append(", settings ").append(shown(bar.findViewById(R.id.customSettingsLL)))
                    .append(" (text ").append(text(bar, R.id.customSettingsTV))
                    .append(", image ").append(image(bar.findViewById(R.id.customSettingsIV)))
                    .append("), close ").append(shown(bar.findViewById(R.id.customCloseFL)));
        }
        // The colour is printed as ARGB in eight hex digits.
        state.append(String.format("\n  status bar: #%08x", top.getWindow().getStatusBarColor()));
        return state.toString();
    }

    /** A dialog: its class, the texts it shows, whether back cancels it, and what its window covers. */
    private static String describe(Dialog dialog, WebView page) {
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    // Only visible children are descended into, level by level, so hidden texts
                    // are left out.
                    if (((ViewGroup) view).getChildAt(j).getVisibility() == View.VISIBLE) {
                        views.add(((ViewGroup) view).getChildAt(j));
                    }
                }
            } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                text.append(" \"").append(((TextView) view).getText()).append('"');
            }
        }
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            text.append(" ").append(Arrays.asList(((ShadowAlertDialog) Shadow.extract(dialog)).getItems()));
        }
        ShadowDialog shadow = Shadow.extract(dialog);
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        return text.append(shadow.isCancelable() ? ", cancelable" : ", not cancelable")
                .append(window.width == WindowManager.LayoutParams.MATCH_PARENT ? ", full window"
                        : page != null && window.width == page.getWidth() && window.height == page.getHeight() ? ", over the page" : "")
                .toString();
    }

    /**
     * The views under root with that id name (ours, or "android:id/<name>"), in drawing order:
     * the shown ones, or all.
     */
    private List<View> views(View root, String name, boolean shownOnly) {
        // A name such as "android:id/button1" carries its own package and overrides the app's. An
        // unknown name gives 0, and then no views are found.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        if (id != 0) {
            collect(root, id, shownOnly, found);
        }
        return found;
    }

    private static void collect(View view, int id, boolean shownOnly, List<View> found) {
        // Pre-order: a parent comes before its children, which matches drawing order.
        if (view.getId() == id && (view.isShown() || !shownOnly)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, shownOnly, found);
            }
        }
    }

    private static String shown(View view) {
        return view.isShown() ? "shown" : "hidden";
    }

    private static String image(ImageView view) {
        // Falls back to the background when no drawable is set.
        Drawable image = view.getDrawable() != null ? view.getDrawable() : view.getBackground();
        return shown(view) + (image == null ? " empty" : " " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
    }

    private static String text(View bar, int id) {
        TextView view = bar.findViewById(id);
        return shown(view) + " \"" + view.getText() + "\"";
    }
}
