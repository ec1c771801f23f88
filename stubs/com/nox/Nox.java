// Stand-in for the maker's private update module (com.nox): keeps its config, updates nothing.
package com.nox;

import android.app.Application;

import org.xal.config.NoxInitConfig;

public class Nox {

    public static NoxInitConfig config;

    public static void init(Application application, NoxInitConfig initConfig) {
        config = initConfig;
    }
}
