package com.library.android.widget;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "4.0.0";
    public static final String name = "Happ";
    public static final String JAVA_CALL_JS = "app";
    public static final String LIBRARY_PACKAGE_NAME = "com.library.android.widget";
    public static final String namespace = "widget-library-" + BUILD_TYPE;
    public static final String HAPP_VERSION = VERSION_NAME;
}
