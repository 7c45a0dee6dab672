package com.zennotec.happ.sdk.log;

/**
 * Keys of the field map handed to the logger; the string values are the wire names, so renaming a
 * value changes what downstream consumers see.
 */
public interface LogKeyConsts {

    /**
     * 日志级别
     */
    String LEVEL = "level";
    /**
     * 日志Tag
     */
    String TAG = "tag";
    /**
     * 日志内容
     */
    String MESSAGE = "message";
    /**
     * 日志产生时间:millis
     */
    String LOG_TIME_MILLIS = "logTimeMillis";
    /**
     * 日志类型
     */
    String LOG_TYPE = "logType";

    /**
     * Context
     */
    String CONTEXT = "context";
    /**
     * 运行时间，单位：毫秒
     */
    String RUN_TIME = "runTime";

    /**
     * 应用名
     */
    String TITLE = "title";

    /**
     * 应用包名(AppKey)
     */
    String APP_KEY = "appKey";

    /**
     * @see android.os.Build.VERSION#RELEASE
     */
    String OS_VERSION = "osVersion";
    /**
     * Key for a branch version of the OS; nothing in this project fills it.
     */
    String OS_BRANCH_VERSION = "osBranchVersion";
    String OS_BRANCH = "osBranch";

    /**
     * @see android.os.Build.MODEL
     */
    String PHONE_MODEL = "phoneModel";

    /**
     * Key for the OS name; nothing in this project fills it.
     */
    String OS = "os";

    /**
     * @see android.os.Build.BRAND
     */
    String BRAND = "brand";
    /**
     * @see android.os.Build#getSerial()
     */
    String SERIAL = "serial";
    /**
     * @see android.os.Build.MANUFACTURER
     */
    String MANUFACTURER = "manufacturer";

    /**
     * @see android.content.pm.PackageManager#getPackageInfo(String, int)
     */
    String APP_VERSION_CODE = "appVersionCode";
    /**
     * @see android.content.pm.PackageManager#getPackageInfo(String, int)
     */
    String APP_VERSION_NAME = "appVersionName";

    /**
     * 是否记录运行的App信息
     */
    String RECORD_APP_INFO = "recordAppInfo";

    /**
     * 是否记录运行的硬件信息
     */
    String RECORD_PHONE_INFO = "recordPhoneInfo";

    /**
     * 设备号
     */
    String DEVICE_ID = "deviceId";

    /**
     * 设备手机号1
     */
    String PHONE_NUMBER1 = "phoneNumber1";

    /**
     * 设备手机号2
     */
    String PHONE_NUMBER2 = "phoneNumber2";

    /**
     * Key for the user id; TraceLogUtils holds a user id but does not put it under this key
     * itself.
     */
    String USER_ID = "userId";

}
