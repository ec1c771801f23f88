// Stand-in for the maker's private crash reporter (org.hera.crash): keeps its config, reports
// nothing.
package org.hera.crash;

import android.app.Application;

public class HeraCrash {

    public static HeraCrashConfig config;

    public static void init(Application application, HeraCrashConfig crashConfig) {
        config = crashConfig;
    }
}
