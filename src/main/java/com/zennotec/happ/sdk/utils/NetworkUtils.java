/*
 * Wraps ConnectivityManager, WifiManager and system settings to query and toggle network state.
 * Most methods take a caller Context. getMacAddress and isOnline use BaseApplication's static
 * application context instead. The connection checks read a NetworkInfo and treat a null one as
 * not available or not connected. Mobile-data state is reached by reflection on
 * ConnectivityManager, and both of those methods turn any failure into an unchecked
 * RuntimeException.
 */
package com.zennotec.happ.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.zennotec.happ.sdk.context.BaseApplication;

import java.lang.reflect.Method;

/**
 * 网络操作相关的工具类
 */
public abstract class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();


    /**
     * The service is fetched on every call; nothing is cached.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * check the wifi is available
     *
     * @param context
     * @return
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo, as on a device with no Wi-Fi type, counts as unavailable;
        // "available" means a connection could be set up, which is weaker than connected.
        return wifiNetworkInfo != null && wifiNetworkInfo.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Connected is stricter than available: the link must be able to carry data now.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * check the mobile network is available
     *
     * @param context
     * @return
     */
    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetworkInfo != null && mobileNetworkInfo.isAvailable();
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * 判断网络是否连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        // Looks only at the current default network, whatever its type, unlike the per-type Wi-Fi
        // and mobile checks above.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 获取MAC地址
     * @return
     */
    public static String getMacAddress() {
        WifiManager wifiManager = getWifiManager(BaseApplication.getStaticApplicationContext());
        if (wifiManager != null) {
            // Starts empty so that a null connection info and a thrown exception both fall through
            // to an empty result.
            String mac = "";
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
                Log.e(TAG,"getMacAddress",e);
            }
            return mac;
        }
        // A missing Wi-Fi service also gives an empty string.
        return "";
    }



    /**
     * 当前是否在线
     *
     * @return
     */
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = getConnectivityManager(BaseApplication.getStaticApplicationContext());
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Same test as isNetworkConnected, but bound to the application context so callers need
        // not pass one.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * 转换飞行模式
     *
     * @param context
     */
    public static void switchAirplaneMode(Context context,boolean enable) {

        // The setting is written first, then the broadcast announces the change, with the new
        // boolean in the "state" extra.
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    /**
     * 获取飞行模式当前状态
     *
     * @param context
     * @return
     */
    public static boolean getAirplaneMode(Context context) {

        // Defaults to 0, so a missing setting reads as airplane mode off.
        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        return (isAirplaneMode == 1);
    }

    /**
     * 获取移动网络是否打开
     * @param context
     */
    public static boolean getMobileDataEnabled(Context context){
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        try{
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, so a
            // method declared higher up is not found and ends in the exception below.
            Method method = connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);     // 该方法不一定是公开的, 必须写上这句话
            return (Boolean)method.invoke(connectivityManager);
        }catch (Exception e){
            // Any failure, whether the method is missing, access is refused or the call throws,
            // surfaces as this unchecked exception; callers that need a fallback must catch
            // RuntimeException.
            throw new RuntimeException("系统不存在getMobileDataEnabled方法，请通过其他方式获取");
        }
    }

    /**
     * 设置移动网络是否打开
     *
     * @param context
     * @param enable
     */
    public static void setMobileDataEnabled(Context context,boolean enable){
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        try{
            // Looks up the overload taking a single primitive boolean; enable is then passed boxed
            // and unboxed by reflection.
            Method method = connectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled",boolean.class);
            method.setAccessible(true);     // 该方法不一定是公开的, 必须写上这句话
            method.invoke(connectivityManager,enable);
        }catch (Exception e){
            throw new RuntimeException("系统不存在setMobileDataEnabled方法，请通过其他方式设置");
        }
    }
}
