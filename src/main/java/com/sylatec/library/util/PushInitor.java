package com.sylatec.library.util;

import android.app.Application;

/**
 * Starts push messaging; this build bundles no push module, so there is nothing to start.
 */
public class PushInitor {

    public static void initPush(Application application) {
    }
}
