package com.zennotec.commonapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennotec.wj.jcg";
  public static final String BUILD_TYPE = "release";
  public static final String projectName = "示例平台教师端";
  public static final String nameSpace = "zhwj";
  public static final String homePage = "https://203.0.113.10:20316/jcg";
  public static final String firstPageJsonStr = "{immersive:true,permission:true}";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 6420765;
}
