/*
 * Base Android Service that logs each lifecycle callback and hands it to an abstract onBasic hook
 * that a subclass fills in. onCreate rebuilds the log tag from the subclass's simple name, so
 * messages logged before onCreate keep the default tag. The framework's onCreate runs only when
 * onBasicCreate returns true. For start, bind and unbind, the value the hook returns becomes the
 * value the framework receives.
 */
package com.library.android.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.library.android.widget.utils.log.WidgetLogger;

/**
 * Service基类
 * 除了可以输出Service在生命周期里面的日志外，还对Start、Bind分别作了启动方式的输出。
 */

public abstract class XService extends Service {
    protected String TAG = "XService";

    @Override
    public void onCreate() {
        // 日志标签：类名（超过15个字符时截断）加上":CS"后缀
        TAG = this.getClass().getSimpleName();
        // Example: a class named "UploadListenService" (19 characters) gets the tag
        // "UploadListenSer...:CS", while "MyService" gets "MyService:CS".
        if (TAG.length() > 15) {
            TAG = new StringBuffer().append(TAG.substring(0, 15)).append("...").append(":").append("CS").toString();
        } else {
            TAG = new StringBuffer().append(TAG).append(":").append("CS").toString();
        }
        // When the hook returns false, super.onCreate is skipped and only a log line is written.
        if (onBasicCreate()) {
            WidgetLogger.w(TAG, "创建了Service！");
            super.onCreate();
        } else {
            WidgetLogger.w(TAG, "未能Service！");
        }
    }

    /**
     * 该方法，只有通过StartService的方式才会调用，因此如果要输出该方式的启动，在该方法中输出打印即可。
     *
     * @param intent  Intent
     * @param flags   flags
     * @param startId startId
     * @return onBasicStart的返回值
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WidgetLogger.w(TAG, "StartCommand方式启动Service！");
        return onBasicStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        WidgetLogger.w(TAG, "bind方式启动Service！");
        return onBasicBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        WidgetLogger.w(TAG, "rebind方式启动Service！");
        onBasicRebind(intent);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        WidgetLogger.w(TAG, "unbind方式结束Service！");
        // Returning true from onBasicUnbind asks the system to call onRebind when a client binds
        // again later.
        return onBasicUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        onBasicLowMemory();
        WidgetLogger.w(TAG, "low memory关闭Service！");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The same level goes to the hook and then to the framework; the hook always runs first.
        onBasicTrimMemory(level);
        WidgetLogger.w(TAG, "trim memory关闭Service！");
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        // The subclass hook runs before the framework's onDestroy.
        onBasicDestroy();
        WidgetLogger.w(TAG, "销毁了Service！");
        super.onDestroy();
    }

    /**
     * Destroy: onDestroy()
     */
    public abstract void onBasicDestroy();

    /**
     * Create: onCreate()，返回false时不调用父类onCreate()
     */
    public abstract boolean onBasicCreate();

    /**
     * Start: onBind()
     */
    public abstract IBinder onBasicBind(Intent intent);

    /**
     * Start: onRebind()
     */
    public abstract void onBasicRebind(Intent intent);

    /**
     * Start: onStartCommand()
     */
    public abstract int onBasicStart(Intent intent, int flags, int startId);

    /**
     * Stop: onUnbind()
     */
    public abstract boolean onBasicUnbind(Intent intent);

    /**
     * onLowMemory()
     */
    public abstract void onBasicLowMemory();

    /**
     * onTrimMemory()
     */
    public abstract void onBasicTrimMemory(int level);
}
