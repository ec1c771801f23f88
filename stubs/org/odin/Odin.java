// Stand-in for the maker's private module org.odin: does nothing outward.
package org.odin;

import android.app.Application;

public class Odin {

    public static void install(Application app) {
    }

    public static void init(Application app, Class<?> callback) {
    }
}
