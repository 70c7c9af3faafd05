package com.syvato;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syvato.us";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionus";
  public static final int VERSION_CODE = 5200;
  public static final String VERSION_NAME = "1.104.0";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
