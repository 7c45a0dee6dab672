/*
 * Reports device identifiers and hardware facts, reading telephony values through TelephonyManager
 * and build fields from Build. Each telephony-backed method first checks both entries of
 * PERMISSIONS with PermissionsChecker. If either is missing, it returns a marker string, or false
 * in isSimReady. IMEI and IMSI are cached in static fields paired with a flag, so once a read has
 * passed the permission check, later calls return the stored value; the other methods query every
 * time. All context comes from BaseApplication.getStaticApplicationContext().
 */
package com.zennotec.happ.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zennotec.happ.sdk.context.BaseApplication;

/**
 * 获取当前设备信息的工具类
 */
public class DeviceInfoUtils {

    /**
     * Cached IMEI, meaningful only when imeiInited is true; it may hold null if the system
     * returned null.
     */
    private static String imei;
    /**
     * Set only after a read that passed the permission check, so a denied call leaves it false and
     * the next call tries again.
     */
    private static boolean imeiInited;
    private static String imsi;
    private static boolean imsiInited;
    /**
     * Both permissions must be granted for any check here to pass; lacking either fails it, so a
     * marker string may name one permission while the other is the missing one.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS};

    /**
     * 获取当前设备的国际移动用户识别码
     * @return
     */

    public static String getIMSI(){
        if(!imsiInited){
            Context context = BaseApplication.getStaticApplicationContext();
            PermissionsChecker permissionsChecker = new PermissionsChecker(context);
            if(permissionsChecker.lacksPermissions(PERMISSIONS)){
                // The marker is returned without caching, so after permissions are granted the
                // next call reads the real IMSI.
                return "lacks_permission_READ_PHONE_STATE";
            }
            TelephonyManager  tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Whatever the system returns, null included, is kept, because the flag is set right
            // after.
            imsi = tm.getSubscriberId();
            imsiInited = true;
        }
        return imsi;
    }


    /**
     * 获取当前设备的国际移动设备识别码
     * @return
     */

    public static String getIMEI(){
        if(!imeiInited) {
            Context context = BaseApplication.getStaticApplicationContext();
            PermissionsChecker permissionsChecker = new PermissionsChecker(context);
            if(permissionsChecker.lacksPermissions(PERMISSIONS)){
                return "lacks_permission_READ_PHONE_STATE";
            }
            TelephonyManager  tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imeiInited = true;
        }
        return imei;
    }

    /**
     * 获取本机手机号
     * @return
     */
    public static String getPhoneNumber1(){
        Context context = BaseApplication.getStaticApplicationContext();
        PermissionsChecker permissionsChecker = new PermissionsChecker(context);
        // Not cached: each call checks permissions and reads the line number anew.
        if(permissionsChecker.lacksPermissions(PERMISSIONS)){
            return "lacks_permission_READ_SMS";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * 获取设备AndroidID
     * @return
     */
    public static String getAndroidId(){
        Context context = BaseApplication.getStaticApplicationContext();
        PermissionsChecker permissionsChecker = new PermissionsChecker(context);
        if(permissionsChecker.lacksPermissions(PERMISSIONS)){
            // The Android ID comes from secure settings rather than telephony, yet it is gated by
            // the same permission pair.
            return "lacks_permission_READ_SMS";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机品牌
     * @return
     */
    public static String getBrand(){
        return Build.BRAND;
    }

    /**
     * 获取手机厂商
     * @return
     */
    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机唯一序列号
     * @return
     */
    public static String getSerail(){
        return Build.SERIAL;
    }

    /**
     * 获取手机型号
     * @return
     */
    public static String getModel(){
        return Build.MODEL;
    }

    /**
     *
     * 获取安卓版本
     * @return 返回系统版本号，可以根据  VERSION_CODES 判断
     */
    public static int getOSVersion(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断当前设备是否存在sim卡
     * @return
     */
    public static boolean isSimReady(){
        boolean flag = false;
        Context context = BaseApplication.getStaticApplicationContext();
        PermissionsChecker permissionsChecker = new PermissionsChecker(context);
        // Missing permissions give false, the same result as an absent or unready SIM, so callers
        // cannot tell the two apart.
        if(permissionsChecker.lacksPermissions(PERMISSIONS)){
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; any other state, such as absent or PIN-locked, gives false.
        if(TelephonyManager.SIM_STATE_READY == tm.getSimState()){
            flag = true;
        }
        return flag;
    }
}
