package com.soltazo.onemap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.example.qipsmartplan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qiponemap2000";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.6.2";
}
