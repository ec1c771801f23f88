package org.n.account.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.n.account.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.1.3.7-3rd";
  public static final boolean LIBRARY_DEBUG = false;
  public static final String VERSION_NAME_FULL = "com.xal.gradle.plugin.upload.XalLibraryFeature$DefaultXalVersion@168ba082";
}
