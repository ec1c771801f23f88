// Stand-in for the maker's private core service module: starts no service.
package org.homeplanet.coreservice;

import android.app.Application;

public class CoreServiceManager {

    public static void init(Application app) {
    }
}
