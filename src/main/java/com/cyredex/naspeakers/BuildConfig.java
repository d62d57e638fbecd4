package com.cyredex.naspeakers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(true ? "false" : "true");
  public static final String APPLICATION_ID = "com.cyredex.naspeakers";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "6.0.6";
}
