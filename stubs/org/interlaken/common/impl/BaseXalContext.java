// Stand-in for the maker's private library org.interlaken.common (not served by any registry):
// holds the application context and the app id.
package org.interlaken.common.impl;

import android.content.Context;
import android.os.Looper;

public class BaseXalContext {

    private static Context sContext;
    private static String sAppId;

    public static void ensureInstalled(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
