// Stand-in for the maker's private keep-alive daemon (com.lachesis.daemon): keeps its settings,
// starts nothing.
package com.lachesis.daemon;

import android.app.Application;

public class LachesisDaemonSDK {

    public static boolean enableInnerService25Up = true;
    public static Application application;

    public static void setEnableInnerService25Up(boolean enable) {
        enableInnerService25Up = enable;
    }

    public static void startAllLachesisDaemon(Application app) {
        application = app;
    }
}
