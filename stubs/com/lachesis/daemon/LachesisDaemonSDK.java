// Stand-in for the maker's private keep-alive daemon (com.lachesis.daemon): starts nothing.
package com.lachesis.daemon;

import android.app.Application;

public class LachesisDaemonSDK {

    public static void setEnableInnerService25Up(boolean enable) {
    }

    public static void startAllLachesisDaemon(Application app) {
    }
}
