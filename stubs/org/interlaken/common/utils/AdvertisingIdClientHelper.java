// Stand-in for the maker's private library org.interlaken.common: the advertising id comes from
// Google Play services, which this build does not have, so none is found.
package org.interlaken.common.utils;

import android.content.Context;

public class AdvertisingIdClientHelper {

    public static String advertisingId;

    public AdvertisingIdClientHelper(Context context) {
    }

    public void connect() {
    }
}
