package com.evdelix.xiaomi_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.evdelix.xiaomi_sdk";
  public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.xiaomi_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "evdelix_xiaomiWithoutUpdateWithApplicationWithAgreementSplashDlOnlineDex";
  public static final String FLAVOR_app = "evdelix_xiaomi";
  public static final String FLAVOR_application = "withApplication";
  public static final String FLAVOR_dex = "dex";
  public static final String FLAVOR_env = "online";
  public static final String FLAVOR_sdk = "dl";
  public static final String FLAVOR_splash = "withAgreementSplash";
  public static final String FLAVOR_switch = "withoutUpdate";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
