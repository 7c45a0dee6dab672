/*
 * Reports when the app moves between foreground and background by counting activities that have
 * started but not yet stopped. init registers one shared instance on the Application, and get
 * hands that instance out afterwards. Listeners added to it are told when that count goes from 0
 * to 1 or from 1 to 0. The other lifecycle callbacks do nothing.
 */
package com.library.android.widget.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听应用程序切换到前台或后台：有Activity处于started状态即在前台
 */
public class ApplicationLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ApplicationLifecycleCallback instance;

    /**
     * Copy-on-write list, so a listener can be added while a notification loop is running; that
     * loop keeps iterating the snapshot it started with.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    /**
     * 在Application上注册一次，再次调用沿用已注册的实例
     */
    public static synchronized ApplicationLifecycleCallback init(Application application) {
        // A later call returns the existing instance and ignores its argument, so the callback is
        // registered only once.
        if (instance == null) {
            instance = new ApplicationLifecycleCallback();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ApplicationLifecycleCallback get() {
        if (instance == null) {
            throw new IllegalStateException("ApplicationLifecycleCallback is not inited, call init(Application) first");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count: with none started, 0 == 0 fires foreground and
        // the count becomes 1, while a second start goes from 1 to 2 silently.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 check short-circuits, so a stop with no counted start, such as for an activity
        // started before registration, leaves the count at 0 instead of -1; only 1 to 0 fires
        // background.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
