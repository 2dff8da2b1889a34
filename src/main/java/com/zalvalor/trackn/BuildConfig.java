package com.zalvalor.trackn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvalor.trackn";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 461;
  public static final String VERSION_NAME = "3.136.5";
}
