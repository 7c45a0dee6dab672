package com.library.android.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    /**
     * 包名
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.library.android.ui";

    /**
     * APP版本
     */
    public static final String HAPP_VERSION = "4.0.0";

    /**
     * 调试模式
     */
    public static final boolean DEBUG = false;

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "4.0.0";
    /**
     * 版本号
     */
    public static final int VERSION_CODE = 3;

    /**
     * 构建环境
     */
    public static final String BUILD_TYPE = "release";

    /**
     * JS内容
     */
    public static final String customBackClick = "javascript:%s.responseEventListener('%s')";
    public static final String customSettingClick = "javascript:%s.responseEventListener('%s')";
    public static final String shootCallBack = "javascript:%s('%s')";
    public static final String shootCallBackDefault = "javascript:%s.shootCallBack('%s')";
    public static final String qRCodeCallBack = "javascript:%s('%s')";
    public static final String qRCodeCallBackDefault = "javascript:%s.qRCodeCallBack('%s')";
    public static final String htmlOnResume = "javascript:%s.responseEventListener('%s')";
    public static final String htmlOnStop = "javascript:%s.responseEventListener('%s')";
    public static final String htmlRemoveEventLisenter = "javascript:%s.removeEventLisenter('%s','%s')";
    public static final String networkStatusListener = "javascript:%s.responseEventListener('%s','%s')";
    public static final String collectListener = "javascript:%s.responseEventListener('%s','%s')";
    public static final String cropImageCallBack = "javascript:%s.cropImageCallback()";
    public static final String fileChoose = "javascript:%s.responseEventListener('%s','%s')"; //文件选择回调接口

    /**
     * 路由名称
     */
    public static final String ROUTER_JS_LINEAR = "router_js_linear";
    public static final String ROUTER_JS_DETACHED_PORTRAIT = "router_js_detached_portrait";
    public static final String ROUTER_JS_DETACHED_LANDSCAPE = "router_js_detached_landscape";
    public static final String ROUTER_JS_LINEAR_LANDSCAPE = "router_js_linear_landscape";
    public static final String ROUTER_JS_LINEAR_PORTRAIT = "router_js_linear_portrait";
    public static final String ROUTER_JS_PORTAL_LINEAR = "router_js_portal_linear";
    public static final String ROUTER_JS_PORTAL_FRAME = "router_js_portal_frame";
    public static final String ROUTER_JS_DEFAULT = "router_js_default";
    public static final String ROUTER_JS_FRAME = "router_js_frame";
    public static final String ROUTER_JS_CHROME = "router_js_chrome";
    public static final String ROUTER_JS_STATUS_BAR = "router_js_status_bar";

    /**
     * JS的命名空间
     */
    public static final String namespace = "ui-library-release";

    /**
     * JS的CallJava
     */
    public static final String JS_CALL_JAVA = "HostApp";
}
