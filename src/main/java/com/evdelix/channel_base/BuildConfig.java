package com.evdelix.channel_base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.channel_base";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from the project's and dependencies' BuildConfig files.
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.channel_base";
}
