package com.galnono.android.galnono.theme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galnono.android.galnono.theme.plasticine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "plasticine";
  public static final int VERSION_CODE = 155;
  public static final String VERSION_NAME = "1.5.5";
  public static final String BUILD_TIME = "2023-12-22 14:20:20";
}
