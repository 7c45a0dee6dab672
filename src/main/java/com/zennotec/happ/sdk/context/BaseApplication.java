/*
 * Base Application that makes itself the default uncaught-exception handler and, in onCreate,
 * initialises shared preferences, registered ApplicationInit callbacks and properties with the
 * application Context. On a crash it shows a toast, finishes activities and stops services found
 * by reflection on the framework's main-thread object, schedules a relaunch of the launcher
 * activity about one second later through AlarmManager, then kills the process. Each scheduled
 * relaunch stores its time in default shared preferences, and a crash within
 * minRestartIntervalMillis of it skips the relaunch.
 */
package com.zennotec.happ.sdk.context;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennotec.happ.sdk.utils.PropertiesUtils;
import com.zennotec.happ.sdk.utils.SharedPreferenceUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public abstract class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {

    private static final int DEFUALT_MIN_RESTART_INTERVAL_MISSLIS = 30000;

    protected static BaseApplication INSTANCE;
    private static Context applicationContext;
    protected Thread.UncaughtExceptionHandler systemDefaultUncaughtExceptionHandler;

    protected String crashHintText = "未知系统错误，软件将自动重启，我们将尽快解决此问题！";

    protected final static String PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS = "uncaughtException.restart.timeMillis";
    /**
     * 两次程序重启的最小时间间隔，间隔内再次崩溃不再重启
     */
    protected int minRestartIntervalMillis = DEFUALT_MIN_RESTART_INTERVAL_MISSLIS;

    private Boolean restartTooSoon;

    @Override
    public void onCreate() {
        super.onCreate();
        // INSTANCE and applicationContext are static and set only here, so getApplication and
        // getStaticApplicationContext give null until onCreate has run.
        INSTANCE = this;
        applicationContext = getApplicationContext();
        // The previous handler is kept so a failed shutdown can pass the crash back to it.
        systemDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        SharedPreferenceUtils.init(applicationContext);
        // SharedPreferenceUtils is ready before the registered callbacks run; PropertiesUtils only
        // after them.
        ApplicationInitRegister.INSTANCE.init(applicationContext);
        PropertiesUtils.init(applicationContext);
    }

    public final static BaseApplication getApplication() {
        return INSTANCE;
    }

    /**
     * 将启动的Activity
     *
     * @return Activity
     */
    protected String getMainActivityClassName() {
        String pkgName = this.getPackageName();
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
        return launchIntent.getComponent().getClassName();
    }

    public static Context getStaticApplicationContext() {
        return applicationContext;
    }

    /**
     * 应用崩溃处理
     *
     * @param thread thread
     * @param ex     exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The answer is cached, so destroyOnUncauthException sees the same value and the message
        // shown matches whether a restart is scheduled.
        if (!isRestartTooSoon()) {
            showMessage(crashHintText, 2500);
        } else {
            showMessage("未知系统错误，程序将自动关闭", 1500);
        }
        destroyOnUncauthException(thread, ex);
    }

    private void showMessage(String errMsg, int waitMillies) {
        // The toast runs on a fresh thread with its own Looper, so it does not depend on the
        // crashing thread's loop; Looper.loop keeps that thread alive until the process is killed.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG)
                        .show();
                Looper.loop();
            }
        }.start();
        try {
            // Sleeping on the crashing thread gives the toast time to appear before the process is
            // killed.
            Thread.sleep(waitMillies);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 未捕获异常后关闭所有Activity，并重启应用
     *
     * @param thread
     * @param ex
     */
    protected void destroyOnUncauthException(Thread thread, Throwable ex) {
        try {
            //关闭所有Activity
            finishAllActivities();
            finishAllServices();
            //重启应用
            if (!isRestartTooSoon()) {
                restartApp();
            }
            // The crashed process ends here; the alarm, if set, starts the app again.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            // If reflection or scheduling the restart throws, the crash goes to the handler saved
            // in onCreate, or the process is killed when there was none.
            if (null != systemDefaultUncaughtExceptionHandler) {
                systemDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * 判断两次重启的时间是否相差太小，防止重启死循环
     *
     * @return
     */
    private boolean isRestartTooSoon() {
        // Computed once per process and cached, since restartApp then stores a fresh timestamp
        // that would make any later check true.
        if (null == restartTooSoon) {
            boolean restartTooSoon_ = false;
            long now = System.currentTimeMillis();
            long lastRestartAt = getSharedPreferences().getLong(PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS, -1);
            if (-1 != lastRestartAt) {
                // A stored -1 means no restart yet; a non-positive interval falls back to 30000
                // ms. Example: last restart 100000, crash at 125000, difference 25000 <= 30000, so
                // too soon; at 131000, 31000 is not.
                restartTooSoon_ = now - lastRestartAt <= (minRestartIntervalMillis <= 0 ? DEFUALT_MIN_RESTART_INTERVAL_MISSLIS : minRestartIntervalMillis);
            }
            restartTooSoon = restartTooSoon_;
        }
        return restartTooSoon.booleanValue();
    }

    private void setRestartTimeMillis() {
        // commit writes synchronously, so the time is stored before the process dies.
        getSharedPreferences().edit().putLong(PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS, System.currentTimeMillis()).commit();
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * 启动Activity
     */
    protected void restartApp() {
        String mainActivityClass = getMainActivityClassName();
        if (TextUtils.isEmpty(mainActivityClass)) {
            return;
        }
        // Android 12+ refuses a PendingIntent of an app targeting it that states no mutability.
        // FLAG_ACTIVITY_NEW_TASK belongs to the intent: among PendingIntent flags it is FLAG_CANCEL_CURRENT.
        Intent restartIntent = new Intent();
        restartIntent.setClassName(this.getPackageName(), mainActivityClass);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartPendingIntent = PendingIntent.getActivity(
                this.getApplicationContext(), 0, restartIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        // RTC counts in wall-clock time and does not wake the device, so the relaunch fires about
        // one second later.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartPendingIntent);
        // Recorded only when a relaunch is actually scheduled; this is the time isRestartTooSoon
        // measures from.
        setRestartTimeMillis();
    }

    /**
     * 利用反射获取所有的Activity，然后finish掉
     *
     * @throws Throwable Throwable
     */
    public static void finishAllActivities() throws Throwable {
        // Reads the base context's mMainThread field, then its mActivities map, whose values are
        // records each holding the Activity in a field named activity.
        Field mMainThread = INSTANCE.getBaseContext().getClass().getDeclaredField("mMainThread");
        mMainThread.setAccessible(true);
        Object mMainThreadObject = mMainThread.get(INSTANCE.getBaseContext());

        Field mActivities = mMainThreadObject.getClass().getDeclaredField("mActivities");
        mActivities.setAccessible(true);
        Map<Object, Object> activitys = (Map<Object, Object>) mActivities.get(mMainThreadObject);
        if (activitys == null || activitys.isEmpty()) {
            return;
        }
        for (Object activityRecord : activitys.values()) {
            Field activityField = activityRecord.getClass().getDeclaredField("activity");
            activityField.setAccessible(true);
            Activity activity = (Activity) activityField.get(activityRecord);
            activity.finish();
        }
    }

    /**
     * 关闭所有Service
     *
     * @throws Throwable Throwable
     */
    public static void finishAllServices() throws Throwable {

        Field mMainThread = INSTANCE.getBaseContext().getClass().getDeclaredField("mMainThread");
        mMainThread.setAccessible(true);
        Object mMainThreadObject = mMainThread.get(INSTANCE.getBaseContext());

        // The same main-thread object's mServices map is read; only values that are Service
        // instances get stopSelf.
        Field mServices = mMainThreadObject.getClass().getDeclaredField("mServices");
        mServices.setAccessible(true);
        Map<Object, Object> services = (Map<Object, Object>) mServices.get(mMainThreadObject);
        if (services == null || services.isEmpty()) {
            return;
        }
        Collection<Object> serviceCol = services.values();
        StringBuilder stoppedServiceNames = new StringBuilder();
        for (Object serviceObject : serviceCol) {
            if (serviceObject instanceof Service) {
                Service service = (Service) serviceObject;
                stoppedServiceNames.append(service.getClass().getSimpleName()).append(";");
                service.stopSelf();
            }
        }
    }

    /**
     * Resolves through the static context, so it needs onCreate to have run first.
     */
    public static final String getStringResouce(int scourceId) {
        return getStaticApplicationContext().getString(scourceId);
    }
}
