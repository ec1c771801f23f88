// Stand-in for the maker's private library org.interlaken.common: the SIM's country.
package org.interlaken.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimcardUtils {

    public static boolean isInChina(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, Context.TELEPHONY_SERVICE);
        return tm != null && "cn".equalsIgnoreCase(tm.getSimCountryIso());
    }
}
