package com.belrobex.hoplite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrobex.hoplite";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2008067;
  public static final String VERSION_NAME = "2.8.67";
}
