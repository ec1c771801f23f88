// Stand-in for the maker's private update module (com.nox): updates nothing.
package com.nox;

import android.app.Application;

import org.xal.config.NoxInitConfig;

public class Nox {

    public static void init(Application application, NoxInitConfig initConfig) {
    }
}
