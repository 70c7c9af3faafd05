package com.quatalor.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quatalor.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fillrEmbeddedLite";
  public static final boolean ENV_PROD = true;
  public static final boolean DOWNLOAD_SCHEMA = true;
  public static final String FILLR_API_HOST = "https://api.vendor.example";
  public static final String FILLR_CACHE_HOST = "https://cache.vendor.example";
  public static final String FILLR_SANDBOX_HOST = "https://sandbox.vendor.example";
  public static final boolean FILLR_QA = false;
  public static final String VERSION_NAME = "10.5.0";
}
