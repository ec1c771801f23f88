package org.n.account.core;

public final class BuildConfig {
    public static final boolean DEBUG               = false;
    public static final boolean MODULE_DEBUG        = true;
    public static final boolean LOCAL_DEBUG         = false;
    public static final boolean LIBRARY_DEBUG       = false;
    public static final String  APPLICATION_ID      = "org.n.account.core";
    public static final String  BUILD_TYPE          = "release";
    public static final String  FLAVOR              = "glide3x";
    public static final int     VERSION_CODE        = 1;
    public static final String  VERSION_NAME        = "4.1.5.2-3rd";
    public static final String  VERSION_NAME_FULL   = "com.xal.gradle.plugin.upload.XalLibraryFeature$DefaultXalVersion@321a221c";
}
