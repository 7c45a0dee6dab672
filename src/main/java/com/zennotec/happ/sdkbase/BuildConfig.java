package com.zennotec.happ.sdkbase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zennotec.happ.sdkbase";
  public static final String BUILD_TYPE = "release";
  public static final String namespace = "happ-sdk-base-release";

  public static final String HAPP_VERSION = "3.0.0";

  public static final String VERSION_NAME = "3.0.0";

  public static final int VERSION_CODE = 3;
}
