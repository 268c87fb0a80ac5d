package com.zyq.zjwg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zyq.zjwg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100072;
  public static final String VERSION_NAME = "1.0.5";
}
