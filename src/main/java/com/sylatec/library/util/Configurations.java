/*
 * init copies the app's manifest meta-data into a static bundle. get then reads string values from
 * that bundle, returning null for absent keys or when init has not run.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's server URLs, read from the app's manifest meta-data.
 */
public class Configurations {

    private static Bundle sMetaData = new Bundle();

    public static void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // A null meta-data or a missing package leaves the previous bundle in place, which
                // starts out empty.
                sMetaData = metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static String get(String key) {
        return sMetaData.getString(key);
    }
}
