/*
 * Measures how long each Activity or Fragment stays resumed, and records a boot trace at
 * application start; both go to LogUtils.t as TRACE records. onResume stores a start time and a
 * tag under the fully qualified class name, and the matching onPause removes both and logs the
 * elapsed milliseconds. A pause with no stored start logs nothing.
 */
package com.zennotec.happ.sdk.log;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.zennotec.happ.sdk.utils.AppVersionInfoUtils;
import com.zennotec.happ.sdk.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class TraceLogUtils {

    /**
     * Keys are class names, not instances, so two live instances of one class share an entry and
     * the later onResume overwrites the earlier start.
     */
    private final static Map<String, Long> CONTEXT_NAME_TO_DURATION_MAP = new HashMap<>();
    /**
     * Holds the simple name used as tag, because the private onPause receives only the context
     * name.
     */
    private final static Map<String, String> CONTEXT_NAME_TO_TAG_MAP = new HashMap<>();

    private static String userId;

    public static void onResume(Activity activity) {
        String contextName = getContextName(activity);
        String tag = getTagName(activity);
        CONTEXT_NAME_TO_TAG_MAP.put(contextName, tag);
        onResume(contextName);
    }

    public static void onPause(Activity activity) {
        onPause(getContextName(activity));
    }

    public static void onResume(Fragment fragment) {
        String contextName = getContextName(fragment);
        String tag = getTagName(fragment);
        CONTEXT_NAME_TO_TAG_MAP.put(contextName, tag);
        onResume(contextName);
    }

    public static void onPause(Fragment fragment) {
        onPause(getContextName(fragment));
    }

    private static void onResume(String contextName) {
        CONTEXT_NAME_TO_DURATION_MAP.put(contextName, System.currentTimeMillis());
    }

    private static void onPause(String contextName) {
        // Both entries are removed even when no start time exists, which clears a tag left behind
        // by stopActivityDurationTrack.
        Long startTime = CONTEXT_NAME_TO_DURATION_MAP.remove(contextName);
        String tag = CONTEXT_NAME_TO_TAG_MAP.remove(contextName);

        if (startTime != null) {
            // Example: resumed at 1000 ms and paused at 3500 ms gives 2500, logged as "duration"
            // under the stored tag.
            long realDuration = System.currentTimeMillis() - startTime;
            logDuration(contextName, tag, realDuration);
        }
    }

    public static void onApplicationCreate(Application app) {
        Map<String, Object> rest = new HashMap<>();
        // 记录对应的App基本信息
        rest.put(LogKeyConsts.RECORD_APP_INFO, Boolean.toString(true));
        // 记录硬件基本信息
        rest.put(LogKeyConsts.RECORD_PHONE_INFO, Boolean.toString(true));
        rest.put(LogKeyConsts.PHONE_NUMBER1, DeviceInfoUtils.getPhoneNumber1());
        rest.put(LogKeyConsts.BRAND, DeviceInfoUtils.getBrand());
        rest.put(LogKeyConsts.MANUFACTURER, DeviceInfoUtils.getManufacturer());
        rest.put(LogKeyConsts.SERIAL, DeviceInfoUtils.getSerail());
        rest.put(LogKeyConsts.PHONE_MODEL, DeviceInfoUtils.getModel());
        rest.put(LogKeyConsts.OS_VERSION, String.valueOf(DeviceInfoUtils.getOSVersion()));
        rest.put(LogKeyConsts.CONTEXT, app.getClass().getName());
        rest.put(LogKeyConsts.LOG_TYPE, TraceLogType.BOOT.getTypeName());

        // LOG_TYPE is already "boot", so LogUtils.t keeps it; the second argument carries the
        // package name and " inited" where the other traces put a run time.
        LogUtils.t(app.getClass().getSimpleName(), AppVersionInfoUtils.getPackageName() + " inited", rest);
    }

    private static void logDuration(String context, String tag, long runTime) {
        Map<String, Object> rest = new HashMap<>();
        rest.put(LogKeyConsts.RUN_TIME, String.valueOf(runTime));
        rest.put(LogKeyConsts.LOG_TYPE, TraceLogType.DURATION.getTypeName());

        LogUtils.t(tag, context + "runned " + runTime + "ms", rest);
    }

    /**
     * 停止记录该Activity的运行时间
     */
    public static void stopActivityDurationTrack(Activity activity) {
        String contextName = getContextName(activity);

        // Only the start time is dropped, so the next onPause logs nothing; the tag stays until
        // that onPause or the next onResume.
        CONTEXT_NAME_TO_DURATION_MAP.remove(contextName);
    }

    private static String getContextName(Activity activity) {
        return activity.getClass().getName();
    }

    private static String getContextName(Fragment fragment) {
        return fragment.getClass().getName();
    }

    private static String getTagName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static String getTagName(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        TraceLogUtils.userId = userId;
    }
}
