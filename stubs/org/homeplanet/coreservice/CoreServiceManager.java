// Stand-in for the maker's private core service module: keeps the application it is given.
package org.homeplanet.coreservice;

import android.app.Application;

public class CoreServiceManager {

    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
