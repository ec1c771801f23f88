// Stand-in for the maker's private module org.odin: keeps what it is given, does nothing outward.
package org.odin;

import android.app.Application;

public class Odin {

    public static Application application;
    public static Class<?> callbackClass;

    public static void install(Application app) {
        application = app;
    }

    public static void init(Application app, Class<?> callback) {
        application = app;
        callbackClass = callback;
    }
}
