package com.zennotec.happ.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zennotec.happ.sdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "4.0.0";
  public static final String HAPP_VERSION = "4.0.0";
  public static final String namespace = "happ-core-release";
}
