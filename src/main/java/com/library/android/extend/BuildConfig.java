package com.library.android.extend;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.library.android.extend";
  public static final String BUILD_TYPE = "release";
  public static final String namespace = "extend-library-release";
  public static final String HAPP_VERSION = "4.1.3";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.0.0";
}
