/*
 * Starts a service only when asked to keep it running and ActivityManager does not list it as
 * running. A false keepRunning does nothing and never stops the service.
 */
package com.library.android.widget.utils.natives;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class WidgetActivityUtils {

    /**
     * 保持服务运行：keepRunning为true时，服务未运行则启动它
     */
    public static void serviceKeepRunning(Context context, Class<? extends Service> serviceClass, boolean keepRunning) {
        if (keepRunning && !isServiceRunning(context, serviceClass)) {
            context.startService(new Intent(context, serviceClass));
        }
    }

    private static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares only the fully qualified class name of each listed running service.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
