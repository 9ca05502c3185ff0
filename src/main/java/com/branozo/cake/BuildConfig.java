package com.branozo.cake;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.branozo.cake";
  public static final String LIBRARY_PACKAGE_NAME = "com.branozo.cake";
  public static final String BUILD_TYPE = "v1";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
