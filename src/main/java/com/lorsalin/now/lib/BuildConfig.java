package com.lorsalin.now.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LIBRARY_DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.lorsalin.now.lib";
  public static final String LIBRARY_PACKAGE_NAME = "com.lorsalin.now.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaults";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.3.0-beta10";
  // Fields from default config.
  public static final boolean QA_BUILD = false;
  public static final String VERSION_NAME_FULL = "1.3.0-beta10-release";
}
