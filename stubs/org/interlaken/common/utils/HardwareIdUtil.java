// Stand-in for the maker's private library org.interlaken.common.
package org.interlaken.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class HardwareIdUtil {

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAndroidEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
